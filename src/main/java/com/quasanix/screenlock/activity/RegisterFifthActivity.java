/*
 * Collects an avatar, nickname, sex and birthday for a new account. It sends them, together with
 * the phone, password, check code and inviter from the launching intent, to the server's register
 * call. The avatar comes from the camera or the album, always passes through the system crop
 * activity and is written to a timestamped file in the external cache; only a successful crop sets
 * mPhotoUri, which submitting requires. The birthday is read from the date picker when its
 * positive button is pressed and kept as year, 1-based month and day. On success the login screen
 * is brought back.
 */
package com.quasanix.screenlock.activity;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.server.ServerCallbackListener;

import java.io.File;
import java.util.Calendar;

public class RegisterFifthActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private RadioGroup mUserSexRg;
    private TextView mUserNameEt;
    private TextView mBirthdayTv;
    /**
     * Request codes that onActivityResult uses to tell the camera, album and crop results apart.
     */
    private static final int TAKE_CAMERA = 0;
    private static final int TAKE_ALBUM = 1;
    private static final int TAKE_CROP = 2;
    /**
     * Target file for the camera shot and for every crop output, replaced by a new timestamped
     * path each time createFile runs.
     */
    private Uri mTempPhotoUri;
    /**
     * The crop output of the last successful crop, or null while no avatar has been produced.
     */
    private Uri mPhotoUri;
    /**
     * Bottom menu offering camera, album or cancel, opened by tapping the avatar.
     */
    private Dialog mPhotoSelectMenu;
    private SimpleDraweeView mPhotoIv;
    private DatePickerDialog mDatePickerDialog;
    private ProgressDialog pd;
    private DatePicker mDatePicker;
    /**
     * Birthday parts, all 0 until the picker's positive button is pressed; month is 1-based, and
     * year 0 means no date has been chosen.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Scratch buffer for the birthday text, emptied after each use.
     */
    private StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fifth);

        ((TextView) findViewById(R.id.tv_title)).setText("快速注册");
        findViewById(R.id.iv_back).setOnClickListener(this);
        mPhotoIv= (SimpleDraweeView) findViewById(R.id.iv_photo);
        mUserNameEt = (TextView) findViewById(R.id.et_user_name);
        mUserSexRg = (RadioGroup) findViewById(R.id.rg_user_sex);
        mBirthdayTv = (TextView) findViewById(R.id.tv_user_birthday);
        findViewById(R.id.tv_finish).setOnClickListener(this);
        mPhotoIv.setOnClickListener(this);
        mBirthdayTv.setOnClickListener(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_photo_select_menu, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        mPhotoSelectMenu = new Dialog(this);
        mPhotoSelectMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPhotoSelectMenu.setContentView(view);
        Window dialogWindow = mPhotoSelectMenu.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // Full width, a transparent background and bottom gravity place the menu along the bottom
        // edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

        Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        mDatePicker = mDatePickerDialog.getDatePicker();
        // Capping the picker at the current time keeps future birthdays out.
        mDatePicker.setMaxDate(calendar.getTimeInMillis());
        DialogButtonOnClickListener dialogButtonOnClickListener = new DialogButtonOnClickListener();
        // Both buttons go to the custom listener, and onDateSet is left empty; the listener acts
        // only on the positive button, so cancel leaves the stored date unchanged.
        mDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", dialogButtonOnClickListener);
        mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", dialogButtonOnClickListener);

        pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_cancel:
                mPhotoSelectMenu.dismiss();
                break;

            case R.id.tv_camera:
                camera();
                break;

            case R.id.tv_album:
                Album();
                break;

            case R.id.iv_photo:
                mPhotoSelectMenu.show();
                break;

            case R.id.tv_user_birthday:
                // Reopens the picker on the last chosen date, taking 1 off the stored 1-based
                // month for the picker's 0-based one; with no choice yet it keeps today's date.
                if (year != 0) {
                    mDatePickerDialog.updateDate(year, month - 1, day);
                }
                mDatePickerDialog.show();
                break;

            case R.id.tv_finish:
                // Checks run in the order avatar, nickname, sex, birthday, and the first missing
                // one shows a toast and stops the submit.
                String sex = "";

                // mTempPhotoUri is set as soon as the camera or album is opened, before any image
                // has been produced, so the check uses mPhotoUri, set only after a successful crop.
                if (mPhotoUri == null) {
                    Toast.makeText(context, "请设置您的头像", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mUserNameEt.getText().toString())) {
                    Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mUserSexRg.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(context, "请选择您的性别", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (year == 0) {
                    Toast.makeText(context, "请选择您的出生日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The avatar is uploaded from the crop output path, which is the same file held in
                // mPhotoUri.
                File file = new File(mPhotoUri.getPath());

                // A checked id other than the two known buttons leaves sex as the empty string.
                switch (mUserSexRg.getCheckedRadioButtonId()) {
                    case R.id.rb_man:
                        sex = "男";
                        break;

                    case R.id.rb_woman:
                        sex = "女";
                        break;
                }
                
                pd.show();

                // The birthday goes out as the label text, such as 1990-3-5, without zero padding.
                serverImpl.userRegister(getIntent().getStringExtra("phone"), getIntent().getStringExtra("password"),
                        getIntent().getStringExtra("checkCode"), getIntent().getStringExtra("inviter"),
                        mUserNameEt.getText().toString(), sex, mBirthdayTv.getText().toString(), file, new ServerCallbackListener<User>() {
                            @Override
                            public void onSuccess(User data) {
                                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, LoginActivity.class);
                                // CLEAR_TOP brings an existing LoginActivity forward and finishes
                                // the screens above it in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                pd.dismiss();
                            }

                            @Override
                            public void onFailure(String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * Picks a new path under the external cache's photo folder and stores it in mTempPhotoUri, but
     * does not create the image file; the camera or crop writes it later. It returns true only
     * when storage is mounted or not removable and the cache directory is not null.
     */
    private boolean createFile() {
        boolean createResult = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null) {
                File photoFile = new File(externalCacheDir + "/photo");
                if (!photoFile.exists()) {
                    photoFile.mkdir();
                }

                mTempPhotoUri = Uri.fromFile(new File(photoFile + "/" + System.currentTimeMillis() + ".jpg"));
                createResult = true;
            }
        }
        return createResult;
    }

    /**
     * The camera writes the full photo straight to mTempPhotoUri, which onActivityResult then
     * crops; the menu closes whether or not storage was available.
     */
    private void camera() {
        if (createFile()) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
            startActivityForResult(openCameraIntent, TAKE_CAMERA);
        } else {
            Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        }

        mPhotoSelectMenu.dismiss();
    }

    /**
     * The album returns a content URI in the result intent; createFile still runs first because
     * the crop output goes to mTempPhotoUri.
     */
    private void Album() {
        if (createFile()) {
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(openAlbumIntent, TAKE_ALBUM);
        } else {
            Toast.makeText(context, "未安装SD卡", Toast.LENGTH_SHORT).show();
        }

        mPhotoSelectMenu.dismiss();
    }

    /**
     * Requests a square 480 by 480 JPEG crop of the given image, written to mTempPhotoUri rather
     * than returned in the intent, since return-data is false. After a camera shot the input and
     * output are the same file.
     */
    private void Crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, TAKE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_CAMERA:
                if (resultCode == RESULT_OK) {
                    Crop(mTempPhotoUri);
                }
                break;

            case TAKE_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    Crop(data.getData());
                }
                break;

            case TAKE_CROP:
                if (resultCode == RESULT_OK) {
                    // mPhotoUri is taken from mTempPhotoUri only here, so later createFile calls
                    // do not change the accepted avatar.
                    mPhotoUri = mTempPhotoUri;
                    mPhotoIv.setImageURI(mTempPhotoUri);
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Handles the date dialog's buttons; reading the picker here is what fills year, month and
     * day.
     */
    private class DialogButtonOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DatePickerDialog.BUTTON_POSITIVE:
                    year = mDatePicker.getYear();
                    // DatePicker months are 0-based, so March comes back as 2 and is stored as 3,
                    // giving labels such as 1990-3-5.
                    month = mDatePicker.getMonth() + 1;
                    day = mDatePicker.getDayOfMonth();

                    sb.append(year);
                    sb.append("-");
                    sb.append(month);
                    sb.append("-");
                    sb.append(day);
                    mBirthdayTv.setText(sb);
                    sb.setLength(0);

                    break;
            }
        }
    }
}
