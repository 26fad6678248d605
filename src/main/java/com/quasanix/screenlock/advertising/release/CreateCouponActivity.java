/*
 * Collects the fields of a new coupon (texts, three pictures, a start and end date), checks them
 * when the user submits, and posts them as one JSON object from a background task. Every clickable
 * view goes to a single onClick switch, and picture and intro results come back through
 * onActivityResult, dispatched by request code. The action-bar save button writes the six text
 * fields to Settings under coupon keys together with the couponDraft marker. When that marker is
 * non-empty, the next onCreate calls init to refill the form. A successful submit asks Settings to
 * delete the coupon info and closes the screen.
 */
package com.quasanix.screenlock.advertising.release;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.notice.SystemNoticeWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for every interactive view, so adding a button means
 * adding both a setOnClickListener call in onCreate and a case in onClick.
 */
public class CreateCouponActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * These fields are read both by the submit checks in onClick and again by CreateCouponTask
     * when it builds the request.
     */
    private EditText et_title, et_name, et_money, et_coin, et_count, et_every;
    private TextView tv_description_edit, startTime, endTime;
    /**
     * Refreshed from et_count and et_every at the start of every onClick, before the switch, so
     * each branch compares the current text rather than a stale value.
     */
    private String coupon_count, coupon_num;
    /**
     * Index 0 is the picture-source panel holding the gallery, camera and cancel buttons, and
     * index 1 is the backdrop behind it; showShare and hideShare always animate both together.
     */
    private View[] imgSelector = new View[2];
    /**
     * Each array holds year, zero-based month and day, as DatePickerDialog expects; it seeds the
     * next opening of the picker.
     */
    private int[] startTimeNum, endTimeNum;
    /**
     * onActivityResult dispatches on these codes and on 0, which is used for the intro editor, so
     * they must stay distinct from 0 and from each other.
     */
    private static final int REQUEST_CODE_SMALL = 7;
    private static final int REQUEST_CODE_LARGE = 8;
    private static final int REQUEST_CODE_PAPER = 9;
    /**
     * Each bitmap stays null until setBitmapLi, setBitmapLarge or setBitmapPaper accepts a
     * picture; submit refuses to start the task while any of the three is null.
     */
    private Bitmap bmp_li, bmp_large, bmp_paper;
    private ImageView iv, iv0, iv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_coupon2);
        et_title = (EditText) findViewById(R.id.et_title);// 广告语
        et_name = (EditText) findViewById(R.id.et_name);// 代金券名称
        et_money = (EditText) findViewById(R.id.et_money);// 人民币
        et_coin = (EditText) findViewById(R.id.et_coin);// 银元
        et_count = (EditText) findViewById(R.id.et_count);// 代金券总数
        et_every = (EditText) findViewById(R.id.et_every);// 每人可兑换数
        tv_description_edit = (TextView) findViewById(R.id.tv_description_edit);// 代金券额外介绍
        startTime = (TextView) findViewById(R.id.startTime);// 选择代金券生效时间
        endTime = (TextView) findViewById(R.id.endTime);// 选择代金券截止时间
        tv_description_edit.setOnClickListener(this);// 点击进入编辑框进行文字编辑
        findViewById(R.id.btn_minus).setOnClickListener(this);// 可兑换数减--
        findViewById(R.id.btn_sum).setOnClickListener(this);// 可兑换数加++
        findViewById(R.id.count_minus).setOnClickListener(this);// 代金券总数减--
        findViewById(R.id.count_sum).setOnClickListener(this);// 代金券总数加++
        findViewById(R.id.btn_submit).setOnClickListener(this);// 提交按钮
        startTime.setOnClickListener(this);// 代金券生效时间选择
        endTime.setOnClickListener(this);// 代金券截止时间选择
        imgSelector[0] = findViewById(R.id.selectMode);
        imgSelector[1] = findViewById(android.R.id.background);
        imgSelector[0].findViewById(R.id.tv_gallery).setOnClickListener(this);
        imgSelector[0].findViewById(R.id.tv_carema).setOnClickListener(this);
        imgSelector[0].findViewById(R.id.tv_cancel).setOnClickListener(this);
        iv = (ImageView) findViewById(R.id.iv);
        iv0 = (ImageView) findViewById(R.id.iv0);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv.setOnClickListener(this);
        iv0.setOnClickListener(this);
        iv1.setOnClickListener(this);
        // init only restores text fields and the intro label, so the date labels set below always
        // start at today and the default end date, even for a draft.
        if (!TextUtils.isEmpty(new Settings(this).getUserInfo("couponDraft"))) {
            init();
        }
        Calendar calendar = Calendar.getInstance();
        //从日历实例获取年月日，设置选择日期时默认的时间（现在的时间）
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January is stored as 0 here and shifted by one only
        // when it is formatted for display.
        startTimeNum = new int[] {year, month, day};
        // 默认截止时间为两个月后的1号，跨年时由日历进位
        Calendar endCalendar = Calendar.getInstance();
        // Setting day 1 keeps the day from overflowing. In November the month becomes 10 + 2 = 12,
        // which the lenient Calendar turns into month 0 of the next year, so the end-date array is
        // read back from the calendar instead of being computed by hand.
        endCalendar.set(year, month + 2, 1);
        endTimeNum = new int[] {endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), 1};
        // The +1 turns the zero-based month into a calendar month and %02d pads it, so month 0,
        // day 5 shows as "-01-05"; this label text is exactly what CreateCouponTask later sends as
        // the date.
        String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", startTimeNum[0], startTimeNum[1] + 1, startTimeNum[2]);
        startTime.setText(tStr);
        tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", endTimeNum[0], endTimeNum[1] + 1, endTimeNum[2]);
        endTime.setText(tStr);
        TextView tv_download = (TextView) findViewById(R.id.tv_download);
        tv_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_download.setOnClickListener(this);
        // 标题栏上的保存按钮
        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        coupon_count = et_count.getText().toString().trim();
        coupon_num = et_every.getText().toString().trim();
        switch (v.getId()) {
            // The small list picture is picked from the media store; the result arrives with
            // REQUEST_CODE_SMALL and must pass the exact-size check in setBitmapLi.
            case R.id.iv: // 选取代金券小图片
                Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_SMALL);
                break;
            case R.id.iv0: // 选取代金券大图片
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_CODE_LARGE);
                break;
            // Only the commitment picture offers a choice of source, so only this case opens the
            // slide-up panel.
            case R.id.iv1: // 选择承诺书图片来源
                showShare();
                break;
            case R.id.tv_cancel: // 取消选择图片
                hideShare();
                break;
            case R.id.tv_gallery: // 本地图片
                hideShare();
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType("image/*");
                startActivityForResult(intent2, REQUEST_CODE_PAPER);
                break;
            // A capture intent without an output URI returns a small thumbnail in the "data"
            // extra; it shares REQUEST_CODE_PAPER with the gallery path, so getResultBitmap
            // handles both forms.
            case R.id.tv_carema:
                hideShare();
                try {
                    Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intentPic, REQUEST_CODE_PAPER);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "启动摄像头失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            // The marker value only has to be non-empty for onCreate to restore the draft next
            // time. Pictures are held only in memory and are not written here; the dates are
            // written separately by the date-picker listeners.
            case R.id.yes:
                Settings settings = new Settings(this);
                settings.modifyUserInfo("couponDraft", "couponDraft");
                settings.modifyUserInfo("couponTitle", et_title.getText().toString().trim());
                settings.modifyUserInfo("couponName", et_name.getText().toString().trim());
                settings.modifyUserInfo("couponMoney", et_money.getText().toString().trim());
                settings.modifyUserInfo("couponCoin", et_coin.getText().toString().trim());
                settings.modifyUserInfo("couponCount", et_count.getText().toString().trim());
                settings.modifyUserInfo("couponEvery", et_every.getText().toString().trim());
                finish();
                break;
            // Keeps the total at least 1 and never below the per-person number: with count 6 and
            // every 5 it drops to 5, and with count 5 and every 5 it stays.
            case R.id.count_minus: // 代金券数自身减一
                if (!TextUtils.isEmpty(coupon_count) && !TextUtils.isEmpty(coupon_num)) {
                    int count = Integer.parseInt(coupon_count);
                    int every = Integer.parseInt(coupon_num);
                    if (count > 1 && count > every) {
                        count -= 1;
                        et_count.setText(String.valueOf(count));
                    }
                }
                break;
            // Incrementing the total needs only a non-empty total, because raising it can never
            // break the rule that the per-person number stays at or below the total.
            case R.id.count_sum:// 代金券数自身加一
                if (!TextUtils.isEmpty(coupon_count)) {
                    int count = Integer.parseInt(coupon_count);
                    count += 1;
                    et_count.setText(String.valueOf(count));
                }
                break;
            // Decrementing the per-person number stops at 1.
            case R.id.btn_minus: // 可兑换数自身减一
                if (!TextUtils.isEmpty(coupon_num)) {
                    int num = Integer.parseInt(coupon_num);
                    if (num > 1) {
                        num -= 1;
                        et_every.setText(String.valueOf(num));
                    }
                }
                break;
            // Increments stop at the total: with every 3 and count 3 nothing changes, so the
            // steppers keep every at or below count.
            case R.id.btn_sum: // 可兑换数自身加一
                if (!TextUtils.isEmpty(coupon_num) && !TextUtils.isEmpty(coupon_count)) {
                    int num = Integer.parseInt(coupon_num);
                    int total = Integer.parseInt(coupon_count);
                    if (num < total) {
                        num += 1;
                        et_every.setText(String.valueOf(num));
                    }
                }
                break;
            case R.id.startTime: // 选择生效时间
                getStartTime(v.getContext());
                break;
            case R.id.endTime: // 选择截止时间
                getEndTime(v.getContext());
                break;
            case R.id.tv_description_edit: // 编辑代金券额外介绍
                // Request code 0 matches the first case in onActivityResult, which refreshes the
                // description label after the editor returns.
                startActivityForResult(new Intent(this, CouponIntroEditActivity.class), 0);
                break;
            case R.id.tv_download:
                Intent intent_down = new Intent(this, SystemNoticeWebActivity.class);
                intent_down.putExtra("url", 4);
                startActivity(intent_down);
                break;
            // Checks run in a fixed order, and the first failure shows its toast and breaks out,
            // so only one message appears per press and the task starts only when every check
            // passes.
            case R.id.btn_submit:
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    Toast.makeText(this, "广告语未填写", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Toast.makeText(this, "代金券名未填写", Toast.LENGTH_SHORT).show();
                    break;
                }
                String money = et_money.getText().toString().trim();
                String coin = et_coin.getText().toString().trim();
                if (TextUtils.isEmpty(money) || ".".equals(money)) {
                    money = "0";
                }
                BigDecimal bd_money = new BigDecimal(money);
                if (TextUtils.isEmpty(coin)) {
                    coin = "0";
                }
                int bd_coin = Integer.parseInt(coin);
                BigDecimal bd_zero = new BigDecimal("0");
                // Money is parsed as a decimal and coin as an integer. At least one must be
                // non-zero, and compareTo treats "0.00" as zero. An empty field or a lone "." counts as 0.
                if (bd_money.compareTo(bd_zero) == 0 && bd_coin == 0) {
                    Toast.makeText(this, "金额或银元数值有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Comparing through BigDecimal rejects zero written in any form, so "0" and "00"
                // both count as an invalid total.
                if (TextUtils.isEmpty(coupon_count) || new BigDecimal(coupon_count).compareTo(bd_zero) == 0) {
                    Toast.makeText(this, "代金券总数有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(coupon_num) || new BigDecimal(coupon_num).compareTo(bd_zero) == 0) {
                    Toast.makeText(this, "可兑换数有误", Toast.LENGTH_SHORT).show();
                    break;
                }
                // compareTo returns 1 only when the per-person number is larger, so every 4 with
                // count 3 is rejected while equal values pass.
                if (new BigDecimal(coupon_num).compareTo(new BigDecimal(coupon_count)) == 1) {
                    Toast.makeText(this, "单个可兑换数不能大于总兑换数", Toast.LENGTH_SHORT).show();
                    break;
                }
                // "未填写" is the placeholder until it becomes "已填写" once an intro is saved.
                if ("未填写".equals(tv_description_edit.getText().toString().trim())) {
                    Toast.makeText(this, "代金券描述未填写", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The pictures are checked in order: list picture, large picture, then commitment.
                if (bmp_li == null) {
                    Toast.makeText(this, "请添加列表图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (bmp_large == null) {
                    Toast.makeText(this, "请添加代金券大图", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (bmp_paper == null) {
                    Toast.makeText(this, "请添加承诺书", Toast.LENGTH_SHORT).show();
                    break;
                }
                // executeParallel runs the task on the thread-pool executor rather than the serial
                // queue, so it does not wait behind other AsyncTasks.
                AsyncTaskCompat.executeParallel(new CreateCouponTask());
                break;
            default:
                break;
        }
    }

    /**
     * Fades the backdrop in over 500 ms; setFillAfter keeps it at full opacity afterward. The
     * panel slides up from half its own height while fading in.
     */
    private void showShare() {
        AlphaAnimation alphaAnimation =
            new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        imgSelector[1].startAnimation(alphaAnimation);
        imgSelector[1].setVisibility(View.VISIBLE);
        // A clickable backdrop consumes touches, so the form underneath cannot be tapped while the
        // panel is open.
        imgSelector[1].setClickable(true);
        AnimationSet share_lin = new AnimationSet(false); //共享动画
        share_lin.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        share_lin.addAnimation(translateAnimation);
        imgSelector[0].startAnimation(share_lin);
        imgSelector[0].setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showShare: it fades out and slides the panel down by half its height. Both views are
     * set GONE right after their animations start, and the backdrop stops taking touches.
     */
    private void hideShare() {
        AlphaAnimation alphaAnimation =
            new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        imgSelector[1].startAnimation(alphaAnimation);
        imgSelector[1].setVisibility(View.GONE);
        imgSelector[1].setClickable(false);
        AnimationSet share_lin = new AnimationSet(false); //共享动画
        share_lin.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(500);
        share_lin.addAnimation(translateAnimation);
        imgSelector[0].startAnimation(share_lin);
        imgSelector[0].setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled, and each picture case also checks that
        // data is non-null before decoding.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0: // 介绍描述编辑
                    // Only the description label is refreshed; the text fields keep their current values.
                    if (!TextUtils.isEmpty(new Settings(this).getUserInfo("couponIntro"))) {
                        // Any label other than the placeholder passes the description check on
                        // submit, so setting it here is what lets a submit get past that step.
                        tv_description_edit.setText("已填写");
                    }
                    break;
                case REQUEST_CODE_SMALL: // 选择照片的回调
                    if (data != null) {
                        setBitmapLi(getResultBitmap(data));
                    }
                    break;
                case REQUEST_CODE_LARGE: // 选择照片的回调
                    if (data != null) {
                        setBitmapLarge(getResultBitmap(data));
                    }
                    break;
                case REQUEST_CODE_PAPER: // 选择照片的回调
                    if (data != null) {
                        setBitmapPaper(getResultBitmap(data));
                    }
                    break;
            }
        }
    }

    // 拍照或相册获取后处理
    private Bitmap getResultBitmap(Intent data) {
        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
        if (bitmap == null) { // 照片由文件获得
            try {
                InputStream is = this.getContentResolver().openInputStream(data.getData());
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed in finally so it is released even if decoding throws.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // 设置显示图片
    private void setBitmapLi(Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() == 480 && bitmap.getHeight() == 370) {
            iv.setImageBitmap(bitmap);
            bmp_li = bitmap;
        } else {
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same rule as setBitmapLi, but the large picture must be exactly 1080 by 450.
     */
    private void setBitmapLarge(Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() == 1080 && bitmap.getHeight() == 450) {
            iv0.setImageBitmap(bitmap);
            bmp_large = bitmap;
        } else {
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts any size, but scales the shorter side down to 900 while keeping the aspect ratio. A
     * 1200 by 1600 picture is portrait, so s = 0.75 and it becomes 900 by 1200. A 2000 by 1000
     * picture is landscape, so s = 0.9 and it becomes 1800 by 900. Square pictures take the
     * portrait path.
     */
    private void setBitmapPaper(Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            boolean isPort = w <= h ;
            int size = isPort ? w : h;
            if (size > 900) {
                float s = 900f / size;
                if (isPort) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 900, (int) (h * s), false);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * s), 900, false);
                }
            }
            iv1.setImageBitmap(bitmap);
            bmp_paper = bitmap;
        } else {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the picture as JPEG at quality 100. Base64.DEFAULT breaks the output into lines of
     * 76 characters, and that text is placed as-is in the request JSON.
     */
    private String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    /**
     * The dialog opens on the date held in startTimeNum. Choosing a date replaces the array so the
     * next opening starts there, updates the label that the task sends, and stores the same string
     * under couponStart.
     */
    private void getStartTime(Context context) {
        DatePickerDialog dp = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startTimeNum = new int[] {year, monthOfYear, dayOfMonth};
                        String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        startTime.setText(tStr);
                        new Settings(CreateCouponActivity.this).modifyUserInfo("couponStart", tStr);
                    }
                }, startTimeNum[0], startTimeNum[1], startTimeNum[2]);
        dp.setTitle("开始时间：");
        dp.show();
    }

    /**
     * Works like getStartTime, but for the end date, using endTimeNum, the endTime label and the
     * couponEnd key.
     */
    private void getEndTime(Context context) {
        DatePickerDialog dp = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endTimeNum = new int[] {year, monthOfYear, dayOfMonth};
                        String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        endTime.setText(tStr);
                        new Settings(CreateCouponActivity.this).modifyUserInfo("couponEnd", tStr);
                    }
                }, endTimeNum[0], endTimeNum[1], endTimeNum[2]);
        dp.setTitle("结束时间：");
        dp.show();
    }

    // 从草稿恢复已填写的内容
    private void init() {
        setTitle("草稿箱");
        Settings settings = new Settings(this);
        if (!TextUtils.isEmpty(settings.getUserInfo("couponTitle"))) {
            et_title.setText(settings.getUserInfo("couponTitle"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponName"))) {
            et_name.setText(settings.getUserInfo("couponName"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponMoney"))) {
            et_money.setText(settings.getUserInfo("couponMoney"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponCoin"))) {
            et_coin.setText(settings.getUserInfo("couponCoin"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponCount"))) {
            et_count.setText(settings.getUserInfo("couponCount"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponEvery"))) {
            et_every.setText(settings.getUserInfo("couponEvery"));
        }
        if (!TextUtils.isEmpty(settings.getUserInfo("couponIntro"))) {
            tv_description_edit.setText("已填写");
        }
    }

    /**
     * onPreExecute shows a modal progress dialog, doInBackground builds and posts the JSON, and
     * onPostExecute dismisses the dialog and reports the outcome.
     */
    private class CreateCouponTask extends AsyncTask<Object, String, String> {
        private ProgressDialog pd;
        /**
         * Set only when a number fails to parse, so onPostExecute can tell an input error from a
         * null server result, since both reach it as null.
         */
        private boolean badInput;
        @Override
        protected String doInBackground(Object... param) {
            Settings settings = new Settings(CreateCouponActivity.this);
            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("title", et_title.getText().toString().trim());
                jsonPost.put("vochersName", et_name.getText().toString().trim());
                jsonPost.put("smallPic", bitmap2Base64(bmp_li));
                jsonPost.put("bigPic", bitmap2Base64(bmp_large));
                // The intro is taken from Settings rather than from a view, because
                // CouponIntroEditActivity stores it there.
                jsonPost.put("intro", settings.getUserInfo("couponIntro"));
                // needMoney is sent as the trimmed text of the field, not as the BigDecimal used
                // in validation.
                jsonPost.put("needMoney", et_money.getText().toString().trim());
                String coin = et_coin.getText().toString().trim();
                // An empty coin field is sent as 0, which matches how the submit check treats it.
                jsonPost.put("needCoin", TextUtils.isEmpty(coin) ? 0 : Integer.parseInt(coin));
                jsonPost.put("uid", settings.getUid());
                // exchangeTimes takes the total from et_count, and exchangeCounts takes the
                // per-person number from et_every.
                jsonPost.put("exchangeTimes", Integer.parseInt(et_count.getText().toString().trim()));
                jsonPost.put("exchangeCounts", Integer.parseInt(et_every.getText().toString().trim()));
                jsonPost.put("startTime", startTime.getText().toString().trim());
                jsonPost.put("endTime", endTime.getText().toString().trim());
                jsonPost.put("commitment", bitmap2Base64(bmp_paper));
                // The eid key is added only when a non-empty value is stored; a non-numeric value
                // lands in the NumberFormatException branch and is reported as bad input.
                String eid = settings.getUserInfo("eid");
                if (!TextUtils.isEmpty(eid)) {
                    jsonPost.put("eid", Integer.parseInt(eid));
                }
            } catch (NumberFormatException e) {
                badInput = true;
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                Log.i("《" + this.getClass().getSimpleName() + "》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            // Whatever postJSON returns, including null, is passed straight to onPostExecute.
            return HttpUtil.postJSON("https://api.screenlock.example/mqscreensec/api/vouchers/createVouchers", jsonPost);
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(CreateCouponActivity.this);
            pd.setMessage("提交中...");
            // Touching outside does not cancel the dialog, so the user stays on the form until the
            // task finishes and dismisses it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed and cleared first, so it goes away whatever happens next.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(CreateCouponActivity.this, badInput ? "输入数值有误" : "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Only a "success" result clears the stored coupon info and closes the screen.
                    // "failure" gets a fixed message, any other JSON shows the raw response text,
                    // and a body that is not JSON falls into the catch below.
                    if ("success".equals(jsonResult.optString("result"))) {
                        Toast.makeText(CreateCouponActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        new Settings(CreateCouponActivity.this).delCouponInfo();
                        finish();
                    } else if ("failure".equals(jsonResult.optString("result"))) {
                        Toast.makeText(CreateCouponActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateCouponActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    Toast.makeText(CreateCouponActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《" + this.getClass().getSimpleName() + "》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }
}
