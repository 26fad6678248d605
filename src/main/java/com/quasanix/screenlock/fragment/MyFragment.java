/*
 * A profile screen that reads the user's avatar, nickname and task percentage from Settings,
 * fetches the registered-user count from the server, and opens other activities from its buttons
 * and list rows. The view is inflated once and kept in mParentView, so initView runs once per
 * fragment instance. Changing the avatar follows a fixed path: createFile sets mTempPhotoUri, the
 * camera or album result goes to Crop, and the crop result is uploaded. A successful upload stores
 * the returned URL and shows the cropped file in both image views. mTempPhotoUri is the shared
 * state that carries the photo through each of these steps.
 */
package com.quasanix.screenlock.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.MainActivity;
import com.quasanix.screenlock.activity.MerchantManagementActivity;
import com.quasanix.screenlock.activity.MyAccountActivity;
import com.quasanix.screenlock.activity.MyFavoriteActivity;
import com.quasanix.screenlock.activity.MyMoreActivity;
import com.quasanix.screenlock.activity.MyOrderActivity;
import com.quasanix.screenlock.activity.MyRedPacketActivity;
import com.quasanix.screenlock.activity.PaymentDetailsActivity;
import com.quasanix.screenlock.activity.StaticWebActivity;
import com.quasanix.screenlock.adapter.MyListButtonListAdapter;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.bean.Usercount;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.ImageProcessingUtil;
import com.quasanix.screenlock.util.Settings;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * function:我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The background view shows a blurred copy of the avatar, and the avatar view opens the photo
     * menu when tapped.
     */
    private SimpleDraweeView mUserPhotoBackgroundIv, mUserPhotoIv;
    private TextView mUsercountyTv, mUserInfoTv, mUserNameTv;

    /**
     * A bottom-anchored menu built once in initView; tapping the avatar shows it, and it closes on
     * cancel or after the camera or album is launched.
     */
    private Dialog mPhotoSelectMenu;
    /**
     * The file target for the camera shot and the crop output. createFile sets it before either
     * picker starts, and Crop and the upload read it back, so it stays null until createFile
     * succeeds.
     */
    private Uri mTempPhotoUri;
    private Settings settings;
    private ProgressDialog pd;
    /**
     * A scratch buffer shared by initView and the user-count callback; each use clears it with
     * setLength(0) right after setText so the next text starts empty.
     */
    private StringBuffer sb = new StringBuffer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Later calls return the cached view, so Settings creation and all listener and dialog
        // setup happen only on the first call.
        if (mParentView == null) {
            mParentView = inflater.inflate(R.layout.fragment_my, null);
            settings = new Settings(context);
            initView();
        }
        return mParentView;
    }

    private void initView() {
        mUserPhotoBackgroundIv = (SimpleDraweeView) mParentView.findViewById(R.id.iv_user_photo_background);
        mUserPhotoIv = (SimpleDraweeView) mParentView.findViewById(R.id.iv_user_photo);
        mUserNameTv = (TextView) mParentView.findViewById(R.id.tv_user_name);
        mUserInfoTv = (TextView) mParentView.findViewById(R.id.tv_user_info);
        mUsercountyTv = (TextView) mParentView.findViewById(R.id.tv_usercounty);

        mParentView.findViewById(R.id.iv_more).setOnClickListener(this);
        mParentView.findViewById(R.id.tv_my_red_packet).setOnClickListener(this);
        mParentView.findViewById(R.id.tv_my_order).setOnClickListener(this);
        mParentView.findViewById(R.id.tv_payment_details).setOnClickListener(this);

        mUserPhotoIv.setOnClickListener(this);

        // taskPercent is stored as a string and parsed. For example, "35" passes the strict check,
        // so the praise text is added before the completion text ending in "35%", while "20"
        // produces only the completion text.
        int taskPercent = Integer.parseInt(settings.getUserInfo("taskPercent"));
        if (taskPercent > 20) {
            sb.append("哎哟不错噢！");
        }
        sb.append("今天的任务已完成").append(taskPercent).append("%");
        mUserInfoTv.setText(sb);
        sb.setLength(0);

        ListView myListButtonLv = (ListView) mParentView.findViewById(R.id.lv_my_list_button);
        myListButtonLv.setAdapter(new MyListButtonListAdapter(context));
        myListButtonLv.setOnItemClickListener(this);

        // The request is asynchronous; on failure the count text keeps whatever it showed before.
        serverImpl.getUsercount(new ServerCallbackListener<Usercount>() {

            @Override
            public void onSuccess(Usercount data) {
                sb.append("注册用户量").append(data.getUsercount());
                mUsercountyTv.setText(sb);
                sb.setLength(0);
            }

            @Override
            public void onFailure(String message) {

            }
        });

        // The dialog's three items send their clicks to this fragment's onClick, the same handler
        // the page buttons use.
        View view = View.inflate(context, R.layout.dialog_photo_select_menu, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPhotoSelectMenu = new Dialog(activity);
        mPhotoSelectMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPhotoSelectMenu.setContentView(view);
        Window dialogWindow = mPhotoSelectMenu.getWindow();
        // Full width, a transparent window background and bottom gravity together make the dialog
        // a panel along the bottom edge.
        dialogWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);

        // One progress dialog serves every upload: it is shown when a crop succeeds and dismissed
        // by either upload callback, and tapping outside does not close it.
        pd = new ProgressDialog(activity);
        pd.setMessage("修改中...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The blurred background is reloaded from headimgurl only when the flag equals "1";
        // otherwise it keeps its current controller. The avatar and nickname below are refreshed
        // on every resume.
        if ("1".equals(settings.getUserInfo("changeHeadPortrait"))) {
            // Blurs the decoded bitmap in place with radius 15 before Fresco displays it.
            Postprocessor blurPostprocessor = new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    ImageProcessingUtil.fastblur(bitmap, 15);
                }
            };
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(settings.getUserInfo("headimgurl")))
                    .setPostprocessor(blurPostprocessor)
                    .build();
            // Passing the view's current controller lets the builder reuse it for the new request.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mUserPhotoBackgroundIv.getController())
                    .build();
            mUserPhotoBackgroundIv.setController(controller);
        }
        mUserPhotoIv.setImageURI(Uri.parse(settings.getUserInfo("headimgurl")));
        mUserNameTv.setText(settings.getUserInfo("nickname"));

        // Starts the analytics page view; it pairs with onPageEnd in onPause under the same class
        // name.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onClick(View v) {
        // One listener handles both the page buttons and the dialog items, dispatched by view id.
        switch (v.getId()) {
            case R.id.tv_cancel:
                mPhotoSelectMenu.dismiss();
                break;
            case R.id.tv_camera:
                camera();
                break;
            case R.id.tv_album:
                Album();
                break;
            case R.id.iv_more:
                startActivity(new Intent(context, MyMoreActivity.class));
                break;
            case R.id.iv_user_photo:
                mPhotoSelectMenu.show();
                break;
            case R.id.tv_my_red_packet:
                startActivity(new Intent(context, MyRedPacketActivity.class));
                break;
            case R.id.tv_my_order:
                startActivity(new Intent(context, MyOrderActivity.class));
                break;
            case R.id.tv_payment_details:
                startActivity(new Intent(context, PaymentDetailsActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the adapter's row order: 0 opens the account page, 1 the favorites
        // page, 2 and 4 open StaticWebActivity with different "goto" extras, and 3 is the merchant
        // entry.
        switch (position) {
            case 0:
                startActivity(new Intent(context, MyAccountActivity.class));
                break;
            case 1:
                startActivity(new Intent(context, MyFavoriteActivity.class));
                break;
            case 2:
                Intent intent2 = new Intent(context, StaticWebActivity.class);
                intent2.putExtra("goto", StaticWebActivity.LOVE_SYSTEM);
                startActivity(intent2);
                break;
            case 3:
                // An eid of "0" only shows a toast. Otherwise entState decides: 0 shows a
                // pending-review toast, 1 or 3 opens merchant management, and 2 shows a rejected
                // toast; any other value does nothing.
                int entState = Integer.parseInt(settings.getUserInfo("entState"));
                if ("0".equals(settings.getUserInfo("eid"))) {
                    Toast.makeText(getActivity(), "您还不是商家，请与我们的工作人员联系，注册商家", Toast.LENGTH_LONG).show();
                } else {
                    switch (entState) {
                        case 0:
                            Toast.makeText(getActivity(), "您的申请还在审核中", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                        case 3:
                            startActivity(new Intent(context, MerchantManagementActivity.class));
                            break;
                        case 2:
                            Toast.makeText(getActivity(), "您的申请不通过，请与我们的工作人员联系", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                break;
            case 4:
                Intent intent3 = new Intent(context, StaticWebActivity.class);
                intent3.putExtra("goto", StaticWebActivity.LEGAL_AID);
                startActivity(intent3);
                break;
        }
    }

    /**
     * Returns true only when mTempPhotoUri was set. That needs storage that is mounted or
     * non-removable and a non-null external cache dir. The "photo" subfolder is created if absent,
     * and the Uri names a file of the current milliseconds plus ".jpg"; only the Uri is made here,
     * not the file itself.
     */
    private boolean createFile() {
        boolean isCreate = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {//SD卡存在
            File dir = context.getExternalCacheDir();

            if (dir != null) {
                dir = new File(dir + "/photo");
                if (!dir.exists()) {
                    dir.mkdir();//如果设备不存在photo文件夹，就在本地创建目录
                }
                mTempPhotoUri = Uri.fromFile(new File(dir + "/" + System.currentTimeMillis() + ".jpg"));//创建临时图片
                isCreate = true;
            }
        }
        return isCreate;
    }

    /**
     * 相机
     */
    private void camera() {
        // The temp Uri is passed as EXTRA_OUTPUT so the camera writes the full image there and the
        // TAKE_CAMERA result can crop that same Uri. The menu is dismissed whether or not the file
        // could be prepared.
        if (createFile()) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
            startActivityForResult(openCameraIntent, MainActivity.TAKE_CAMERA);
        } else Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        mPhotoSelectMenu.dismiss();
    }

    /**
     * 相册
     */
    private void Album() {
        // createFile runs here too, even though the picked image comes back in the result intent,
        // because the later crop writes its output to mTempPhotoUri.
        if (createFile()) {
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(openAlbumIntent, MainActivity.TAKE_ALBUM);
        } else Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        mPhotoSelectMenu.dismiss();
    }

    private void Crop(Uri uri) {
        // For camera photos the source and output are the same mTempPhotoUri, so the crop
        // overwrites the original shot.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(uri, "image/*");//指定要裁剪的图片
        cropIntent.putExtra("crop", "true"); // 开启裁剪
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("aspectX", 1); // 宽高比
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 480); // 宽度
        cropIntent.putExtra("outputY", 480);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri); // 指定裁剪后的照片存放位置
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", false);
        cropIntent.putExtra("return-data", false);//不在Intent中返回裁剪后的bitmap
        startActivityForResult(cropIntent, MainActivity.TAKE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes form a chain: the camera and the album both feed Crop, and the crop result
        // triggers the upload.
        switch (requestCode) {
            // The camera result needs no intent data, because the image is already at
            // mTempPhotoUri.
            case MainActivity.TAKE_CAMERA:
                if (resultCode == Activity.RESULT_OK)
                    Crop(mTempPhotoUri);
                break;
            case MainActivity.TAKE_ALBUM:
                // The picked image's Uri comes from the result intent; a null intent skips the
                // crop.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null)
                        Crop(data.getData());
                }
                break;
            case MainActivity.TAKE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Uploads the cropped file at mTempPhotoUri's path with the user id. On
                    // success the returned portrait URL is saved as "headimgurl", so the avatar
                    // set on later resumes comes from that URL.
                    pd.show();
                    serverImpl.modifyUserPhoto(settings.getUid(), new File(mTempPhotoUri.getPath()), new ServerCallbackListener<User>() {
                        @Override
                        public void onSuccess(User data) {
                            settings.modifyUserInfo("headimgurl", data.getHeadPortrait());
                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                            Postprocessor blurPostprocessor = new BasePostprocessor() {
                                @Override
                                public void process(Bitmap bitmap) {
                                    ImageProcessingUtil.fastblur(bitmap, 15);
                                }
                            };
                            // Both views are set from the local cropped file rather than the
                            // returned URL, using the same radius-15 blur as onResume for the
                            // background.
                            ImageRequest imageRequest = ImageRequestBuilder
                                    .newBuilderWithSource(mTempPhotoUri)
                                    .setPostprocessor(blurPostprocessor)
                                    .build();
                            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(imageRequest)
                                    .setOldController(mUserPhotoBackgroundIv.getController())
                                    .build();
                            mUserPhotoBackgroundIv.setController(controller);
                            mUserPhotoIv.setImageURI(mTempPhotoUri);
                            pd.dismiss();
                        }

                        @Override
                        public void onFailure(String message) {
                            // The server's message is shown, and Settings and both images stay
                            // unchanged.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    });
                }
                break;

        }
    }
}
