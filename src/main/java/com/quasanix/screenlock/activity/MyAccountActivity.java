/*
 * Shows the signed-in user's profile, read from Settings on every resume, and sends each row tap
 * to an edit activity, a bottom photo menu, a date picker or a shared message dialog. A new avatar
 * goes camera or gallery, then the crop intent writing into mTempPhotoUri, then an upload through
 * serverImpl that updates Settings and the image on success. A birthday change builds a
 * "year年month月day日" string in the shared buffer sb and is sent only when it differs from the
 * stored value. mTempPhotoUri is saved in the instance state so the crop and upload steps still
 * find the file if the activity is recreated while another app is in front.
 */
package com.quasanix.screenlock.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.MessageDialog;

import java.io.File;
import java.util.Calendar;

/**
 * 个人信息Activity
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to chain camera
     * or album into crop, and crop into upload.
     */
    private final static int TAKE_CAMERA = 0;                                //相机
    private final static int TAKE_ALBUM = 1;                                //相册
    private final static int TAKE_CROP = 2;                                //裁剪
    /**
     * Values of mMessageDialogType that tell the shared dialog's positive button what to do; only
     * DIALOG_TYPE_LOGOUT leads to an action there, any other type just dismisses.
     */
    private final static int DIALOG_TYPE_LOGOUT = 1;                        //退出
    private final static int DIALOG_TYPE_PSW = 2;                        //设置密码

    /**
     * One MessageDialog serves both the logout confirmation and the "bind your phone first"
     * notice; its button clicks come back to this activity's onClick.
     */
    private MessageDialog mLogoutDialog;
    private SimpleDraweeView mPhotoIv;
    private TextView mNameTv;
    private TextView mSexTv;
    private TextView mBirthdayTv;
    private TextView mPhoneTitleTv;
    private TextView mPhoneTv;
    private TextView mInviteTitleTv;
    private TextView mInviteTv;
    private DatePicker mDatePicker;
    private DatePickerDialog mDatePickerDialog;
    private Settings settings;
    private Dialog mPhotoSelectMenu;
    /**
     * File URI made by createFile and used as camera output, crop output and upload source, so it
     * has to outlive recreation of the activity.
     */
    private Uri mTempPhotoUri;
    /**
     * Shared buffer for the birthday text; it is appended to, so every path must empty it with
     * setLength(0), or the next date would be added after the old one.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Birthday parsed in onResume, with a 1-based month; mYear stays 0 while no birthday has been
     * parsed.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Set just before the shared dialog is shown, and read when its positive button is tapped.
     */
    private int mMessageDialogType;
    private ProgressDialog pd;
    /**
     * Set to false while a birthday request is being built or is in flight, and back to true on
     * success, on failure, or when the date is unchanged.
     */
    private boolean isModifyMoBirthday = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        settings = new Settings(context);
        // Restores the temp URI so a camera or crop result that arrives after recreation still
        // points at the same file.
        if (savedInstanceState != null) {
            mTempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        mPhotoIv = (SimpleDraweeView) findViewById(R.id.iv_photo);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mSexTv = (TextView) findViewById(R.id.tv_sex);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mPhoneTitleTv = (TextView) findViewById(R.id.tv_phone_title);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mInviteTitleTv = (TextView) findViewById(R.id.tv_invite_title);
        mInviteTv = (TextView) findViewById(R.id.tv_invite);

        findViewById(R.id.tv_photo).setOnClickListener(this);
        mNameTv.setOnClickListener(this);
        findViewById(R.id.tv_sex_title).setOnClickListener(this);
        findViewById(R.id.tv_birthday_title).setOnClickListener(this);
        findViewById(R.id.tv_phone_title).setOnClickListener(this);
        findViewById(R.id.tv_address_title).setOnClickListener(this);
        findViewById(R.id.tv_invite_title).setOnClickListener(this);
        findViewById(R.id.tv_password_title).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);

        // The photo source menu is built once; its three rows report to this activity's onClick,
        // and its full-width, transparent, bottom-gravity window makes it sit at the bottom of the
        // screen.
        View view = getLayoutInflater().inflate(R.layout.dialog_photo_select_menu, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);  //相机
        view.findViewById(R.id.tv_album).setOnClickListener(this);  //相册
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);  //取消
        mPhotoSelectMenu = new Dialog(this);
        mPhotoSelectMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPhotoSelectMenu.setContentView(view);
        Window dialogWindow = mPhotoSelectMenu.getWindow();
        dialogWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);

        Calendar calendar = Calendar.getInstance();
        // The picker starts on today, and the max date bars future birthdays; onClick moves it to
        // the stored birthday before showing it.
        mDatePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePicker = mDatePickerDialog.getDatePicker();
        mDatePicker.setMaxDate(calendar.getTimeInMillis());  //设置最大时间
        // These buttons replace the dialog's default ones, so the date is saved by
        // DialogButtonOnClickListener reading the picker directly.
        DialogButtonOnClickListener mDialogOnClickListener = new DialogButtonOnClickListener();  //设置按钮點擊監听
        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", mDialogOnClickListener);
        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", mDialogOnClickListener);

        mLogoutDialog = new MessageDialog(this);
        mLogoutDialog.setNegativeButtonListener(this);
        mLogoutDialog.setPositiveButtonListener(this);

        // One progress dialog is shared by the avatar upload and the birthday update.
        pd = new ProgressDialog(this);
        pd.setMessage("修改中...");
        pd.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempPhotoUri", mTempPhotoUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume, not in onCreate, means values changed in the edit activities show
        // up on return.
        mPhotoIv.setImageURI(Uri.parse(settings.getUserInfo("headimgurl")));
        mNameTv.setText(settings.getUserInfo("nickname"));
        mSexTv.setText(settings.getUserInfo("sex"));
        String birthday = settings.getUserInfo("birthday");  //获取
        if (!TextUtils.isEmpty(birthday)) {
            mBirthdayTv.setText(birthday);
            // Two stored formats are parsed. "1990年5月8日" gives 1990, 5, 8 from the text between
            // the markers; "1990-05-08" gives index 4 and index1 7, so again 1990, 5, 8. The "> 0"
            // checks need the separator after the first character; a string in neither format
            // keeps the old values.
            if (birthday.indexOf('年') > 0) {
                mYear = Integer.parseInt(birthday.substring(0, birthday.indexOf('年')));
                mMonth = Integer.parseInt(birthday.substring(birthday.indexOf('年') + 1, birthday.indexOf('月')));
                mDay = Integer.parseInt(birthday.substring(birthday.indexOf('月') + 1, birthday.indexOf('日')));
            } else if (birthday.indexOf('-') > 0) {
                int index = birthday.indexOf('-');
                int index1 = birthday.indexOf('-', index + 1);
                mYear = Integer.parseInt(birthday.substring(0, index));
                mMonth = Integer.parseInt(birthday.substring(index + 1, index1));
                mDay = Integer.parseInt(birthday.substring(index1 + 1, birthday.length()));
            }
        }
        // Once a mobile is bound, the row shows it, loses its icons, and its title stops opening
        // BindMobileActivity, because setClickable(false) comes after the listener was set in
        // onCreate.
        if (!TextUtils.isEmpty(settings.getUserInfo("mobile"))) {
            mPhoneTv.setText(settings.getUserInfo("mobile"));
            mPhoneTv.setCompoundDrawables(null, null, null, null);  //设置左上右下的图片
            mPhoneTitleTv.setClickable(false);  //设置点击无作用
        }
        // The invite code row is locked in the same way once a code is stored.
        if (!TextUtils.isEmpty(settings.getUserInfo("sirCode"))) {
            mInviteTv.setText(settings.getUserInfo("sirCode"));
            mInviteTv.setCompoundDrawables(null, null, null, null);
            mInviteTitleTv.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone_title:  //绑定手机
                startActivity(new Intent(context, BindMobileActivity.class));
                break;
            case R.id.tv_name:  //修改昵称
                startActivity(new Intent(context, ModifyNameActivity.class));
                break;
            case R.id.tv_photo:  //编辑头像
                mPhotoSelectMenu.show();
                break;
            case R.id.tv_cancel:
                mPhotoSelectMenu.dismiss();
                break;
            case R.id.tv_address_title:  //收件地址
                startActivity(new Intent(context, ModifyAddressActivity.class));
                break;
            case R.id.tv_sex_title:  //修改性别
                startActivity(new Intent(context, ModifySexActivity.class));
                break;
            case R.id.tv_birthday_title:  //修改生日
                // When no birthday was parsed (mYear 0), the picker keeps whatever date it last
                // had, at first today.
                if (mYear != 0) {
                    mDatePickerDialog.updateDate(mYear, mMonth - 1, mDay);  //月份是从0开始
                }
                mDatePickerDialog.show();
                break;
            case R.id.tv_invite_title:
                startActivity(new Intent(context, FillInviteCodeActivity.class));
                break;
            case R.id.tv_password_title:  //密码管理，绑定手机才可以设置密码
                if (TextUtils.isEmpty(settings.getUserInfo("mobile"))) {
                    mLogoutDialog.setMessage("请先绑定您的手机");
                    mMessageDialogType = DIALOG_TYPE_PSW;
                    // The notice shows only a confirm button, and its positive path does nothing
                    // but dismiss for this type.
                    mLogoutDialog.setNegativeButtonVisibility(View.GONE);
                    mLogoutDialog.show();
                } else {
                    startActivity(new Intent(context, ModifyPasswordActivity.class));
                }
                break;
            case R.id.tv_logout:
                mLogoutDialog.setMessage("您确定退出登陆？");
                // Brings back the negative button that the password notice may have hidden.
                mLogoutDialog.setNegativeButtonVisibility(View.VISIBLE);
                mMessageDialogType = DIALOG_TYPE_LOGOUT;
                mLogoutDialog.show();
                break;
            case R.id.tv_negative:
                mLogoutDialog.dismiss();
                break;
            case R.id.tv_positive:
                mLogoutDialog.dismiss();
                if (mMessageDialogType == DIALOG_TYPE_LOGOUT) {
                    // Clears the stored user and store data, then opens LoginActivity with
                    // CLEAR_TOP, which closes the activities above it when an instance already
                    // runs in this task.
                    settings.delUserInfo();
                    settings.delStoreInfo();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.tv_camera:  //相机
                camera();
                break;
            case R.id.tv_album:  //相册
                Album();
                break;
        }
    }

    /**
     * Returns true and points mTempPhotoUri at "<external cache>/photo/<current millis>.jpg" when
     * external storage is mounted or not removable and a cache dir exists; otherwise returns false
     * and leaves the URI as it was. Only the name is made here; the camera or the crop writes the
     * file.
     */
    private boolean createFile() {
        boolean result = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File file = getExternalCacheDir();
            if (file != null) {
                File file1 = new File(file + "/photo");
                if (!file1.exists()) file1.mkdir();
                mTempPhotoUri = Uri.fromFile(new File(file1 + "/" + System.currentTimeMillis() + ".jpg"));
                result = true;
            }
        }
        return result;
    }

    /**
     * The camera writes the full photo to mTempPhotoUri, and onActivityResult then crops that same
     * file onto itself. The menu is dismissed in both branches.
     */
    private void camera() {
        if (createFile()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
            startActivityForResult(intent, TAKE_CAMERA);
        } else {
            Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        }
        mPhotoSelectMenu.dismiss(); //回收dialog
    }

    /**
     * createFile is needed here too, because the crop that follows a gallery pick writes its
     * output to mTempPhotoUri.
     */
    private void Album() {
        if (createFile()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, TAKE_ALBUM);
        } else {
            Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        }
        mPhotoSelectMenu.dismiss(); //回收dialog
    }

    /**
     * Asks for a square 480×480 JPEG written to mTempPhotoUri; with return-data false the result
     * is the file, not a bitmap carried in the Intent.
     */
    private void Crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);  //宽高
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);  // 设置输出图片的大小
        intent.putExtra("outputY", 480);
        intent.putExtra("output", mTempPhotoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, TAKE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_CAMERA:  //拍照
                if (resultCode == Activity.RESULT_OK) {
                    Crop(mTempPhotoUri);
                }
                break;
            case TAKE_ALBUM:  //相册
                // The picked image's URI comes only from the result Intent, so a null Intent is
                // skipped.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Crop(data.getData());
                }
                break;
            case TAKE_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    pd.show();
                    // getPath works because the URI was built by Uri.fromFile, so it is a file
                    // URI.
                    serverImpl.modifyUserPhoto(settings.getUid(), new File(mTempPhotoUri.getPath()), new ServerCallbackListener<User>() {
                        @Override
                        public void onSuccess(User data) {
                            // The server's image URL is stored for later onResume calls, while the
                            // local cropped file is shown at once.
                            settings.modifyUserInfo("headimgurl", data.getHeadPortrait());
                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                            mPhotoIv.setImageURI(mTempPhotoUri);  //设置头像
                            pd.dismiss();
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    /**
     * On the positive button it reads the picker, e.g. year 1990, month index 4, day 8, and builds
     * "1990年5月8日" in sb. It sends a request only when that differs from the stored birthday. While
     * the flag is false, a further positive tap only shows the progress dialog again. The negative
     * button does nothing here beyond the dialog's own dismissal.
     */
    private class DialogButtonOnClickListener implements DialogInterface.OnClickListener {  //DatePickDialog点击监听
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (isModifyMoBirthday) {
                        isModifyMoBirthday = false;
                        final int year = mDatePicker.getYear();
                        // DatePicker months are 0-based, stored ones 1-based.
                        final int month = mDatePicker.getMonth() + 1;
                        final int day = mDatePicker.getDayOfMonth();
                        sb.append(year).append("年").append(month).append("月").append(day).append("日");
                        if (!sb.toString().equals(settings.getUserInfo("birthday"))) {
                            pd.show();
                            serverImpl.modifyUserBirthday(settings.getUid(), sb.toString(), new ServerCallbackListener<User>() {
                                @Override
                                public void onSuccess(User data) {
                                    isModifyMoBirthday = true;
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                    // The fields change only on success, so the next picker
                                    // opening uses the confirmed date.
                                    mYear = year;
                                    mMonth = month;
                                    mDay = day;
                                    settings.modifyUserInfo("birthday", sb.toString());
                                    mBirthdayTv.setText(sb);
                                    sb.setLength(0);  //设置stringbuffer为空
                                    pd.dismiss();
                                    isModifyMoBirthday = true;
                                }

                                @Override
                                public void onFailure(String message) {
                                    // On failure the buffer and the flag are reset so a retry
                                    // starts clean, and the stored birthday is left as it was.
                                    isModifyMoBirthday = true;
                                    sb.setLength(0);  //设置stringbuffer为空
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            });
                        } else {
                            sb.setLength(0);
                            isModifyMoBirthday = true;
                        }
                        break;
                    } else {
                        pd.show();
                    }
            }
        }
    }
}
