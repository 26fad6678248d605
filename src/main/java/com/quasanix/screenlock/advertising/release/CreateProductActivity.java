/*
 * Lets a user fill in a product listing, attach images and submit it to a server as one JSON post.
 * onCreate binds the form and sets default dates, and it restores a saved draft when the launching
 * intent carries a non-empty "productDraft" extra. A single onClick dispatches every tap: the
 * image slots, the steppers, the date pickers, the description editor, draft saving and
 * submission. Picked images return through onActivityResult and are checked for size by the
 * setBitmap methods, which store them in fields. CreateCouponTask reads those fields and the form
 * text, posts them, and finishes the screen on success. The shared field viewId records which
 * large-image slot the open picker panel is serving, so it must be set before the panel's gallery,
 * camera or delete actions run.
 */
package com.quasanix.screenlock.advertising.release;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for every interactive view, including image
 * slots created at runtime, so all tap handling goes through onClick's switch.
 */
public class CreateProductActivity extends CustomActionBarActivity implements View.OnClickListener {

    /**
     * Request code for the list image, which must be exactly 480x370 to be accepted.
     */
    private static final int REQUEST_CODE_SMALL = 7;
    /**
     * Request code shared by gallery and camera results for a large image; the result fills the
     * slot at viewId.
     */
    private static final int REQUEST_CODE_LARGE = 8;
    /**
     * Request code for the commitment image, which is downscaled rather than rejected when it is
     * large.
     */
    private static final int REQUEST_CODE_PAPER = 9;
    /**
     * Upper bound on child slots in ll_iv; a new empty slot is appended only while the count is
     * below this.
     */
    private static final int BIG_PIC_COUNT = 4;

    /**
     * Index 0 holds the gallery/camera/delete panel and index 1 holds the background behind it;
     * showShare and hideShare animate both together.
     */
    private View[] imgSelector = new View[2];
    private ImageView iv;
    private ImageView iv0;
    private LinearLayout ll_iv;
    private TextView tv_description_edit;
    private TextView startTime;
    private TextView endTime;
    private EditText et_title;
    private EditText et_name;
    private EditText et_money;
    private EditText et_coin;
    private EditText et_count;
    private EditText et_every;

    /**
     * Holds year, zero-based month and day, in the order DatePickerDialog expects; the labels add
     * 1 to the month when they format it.
     */
    private int[] startTimeNum;
    private int[] endTimeNum;
    /**
     * Both strings are re-read from the count fields at the start of every onClick, so each case
     * sees the current text.
     */
    private String coupon_count;
    private String coupon_num;

    private Bitmap bmp_li;
    /**
     * Large images indexed like the children of ll_iv, so array.get(i) is the bitmap shown in slot
     * i; an empty trailing slot has no entry.
     */
    private ArrayList<Bitmap> array = new ArrayList<>();
    private Bitmap bmp_paper;

    /**
     * Index of the large-image slot last tapped; setBitmapLarge and the delete action use it as
     * the position in both ll_iv and array.
     */
    private int viewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_product2);

        et_title = (EditText) findViewById(R.id.et_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_money = (EditText) findViewById(R.id.et_money);
        et_coin = (EditText) findViewById(R.id.et_coin);
        et_count = (EditText) findViewById(R.id.et_count);
        et_every = (EditText) findViewById(R.id.et_every);
        tv_description_edit = (TextView) findViewById(R.id.tv_description_edit);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);

        tv_description_edit.setOnClickListener(this);
        findViewById(R.id.btn_minus).setOnClickListener(this);
        findViewById(R.id.btn_sum).setOnClickListener(this);
        findViewById(R.id.count_minus).setOnClickListener(this);
        findViewById(R.id.count_sum).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);

        // android.R.id.background is looked up in this activity's layout, so that layout must
        // contain a view with that id.
        imgSelector[0] = findViewById(R.id.selectMode);
        imgSelector[1] = findViewById(android.R.id.background);
        imgSelector[0].findViewById(R.id.tv_gallery).setOnClickListener(this);
        imgSelector[0].findViewById(R.id.tv_carema).setOnClickListener(this);
        imgSelector[0].findViewById(R.id.tv_cancel).setOnClickListener(this);

        iv = (ImageView) findViewById(R.id.iv);
        iv0 = (ImageView) findViewById(R.id.iv0);
        iv.setOnClickListener(this);
        iv0.setOnClickListener(this);

        // Holds the large-image slots; each gets an id equal to its child index, and onClick
        // matches those ids as cases 0 to 4.
        ll_iv = (LinearLayout) findViewById(R.id.ll_iv);

        // Builds the first empty slot with id 0 so that the list always offers one place to add an
        // image.
        Resources r = getResources();
        int width = r.getDimensionPixelSize(R.dimen.imgs_width);
        int height = r.getDimensionPixelSize(R.dimen.imgs_height);
        int right = r.getDimensionPixelSize(R.dimen.imgs_right);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0,0,right,0);
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.general_textview_background);
        iv.setId(0);
        iv.setOnClickListener(this);
        ll_iv.addView(iv, params);

        // Draft fields are loaded before the date defaults are set below; init does not touch the
        // date labels.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("productDraft")))
            init();

        //设置日期
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        startTimeNum = new int[]{y, m, d};
        Calendar end = Calendar.getInstance();
        // Calendar is lenient, so month m + 2 rolls into the next year when needed: with the month
        // set to November (m = 10), the end date becomes 1 January of the next year.
        end.set(y, m + 2, 1);
        endTimeNum = new int[]{end.get(Calendar.YEAR), end.get(Calendar.MONTH), 1};
        // Calendar months start at zero, so 1 is added for display; a start month value of 0
        // prints as "-01-".
        String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", startTimeNum[0], startTimeNum[1] + 1, startTimeNum[2]);
        startTime.setText(tStr);
        tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", endTimeNum[0], endTimeNum[1] + 1, endTimeNum[2]);
        endTime.setText(tStr);

        TextView tv_download = (TextView) findViewById(R.id.tv_download);
        tv_download.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_download.setOnClickListener(this);

        // The action bar's custom view supplies a "yes" button that is relabelled as a save button
        // and handled as the draft-save case in onClick.
        TextView save = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reading both counts before the switch lets the stepper and submit cases share the same
        // trimmed values.
        coupon_count = et_count.getText().toString().trim();
        coupon_num = et_every.getText().toString().trim();
        switch (v.getId()) {
            // These ids belong to the runtime-created image slots, not to resources; tapping one
            // records its index and opens the picker panel.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                viewId = v.getId();
                showShare();
                break;
            // The list image and commitment image are picked from the gallery directly, without
            // the panel.
            case R.id.iv:
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_CODE_SMALL);
                break;
            case R.id.iv0:
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType("image/*");
                startActivityForResult(intent2, REQUEST_CODE_PAPER);
                break;
            case R.id.tv_gallery:
                hideShare();
                Intent intent3 = new Intent(Intent.ACTION_PICK);
                intent3.setType("image/*");
                startActivityForResult(intent3, REQUEST_CODE_LARGE);
                break;
            // The capture intent has no output URI, so a returned image arrives through the "data"
            // extra, which getResultBitmap checks first; the try catches a failure to start the
            // camera.
            case R.id.tv_carema:
                hideShare();
                try {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_LARGE);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "启动摄像头失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            // 取消
            case R.id.tv_cancel:
                hideShare();
                break;
            // With a single slot, the view is only cleared and the first bitmap dropped, so one
            // slot always remains.
            case R.id.tv_del:
                if (ll_iv.getChildCount() == 1) {
                    ((ImageView) ll_iv.getChildAt(0)).setImageBitmap(null);
                    array.remove(0);
                } else {
                    // The view and the bitmap are removed at the same index to keep array aligned
                    // with the children of ll_iv.
                    ll_iv.removeViewAt(viewId);
                    array.remove(viewId);
                    // A new empty slot is appended only if every remaining child holds a bitmap
                    // and there is room; for example, deleting slot 1 of four full slots leaves
                    // three children and three bitmaps, so a fourth, empty slot is added.
                    if ((ll_iv.getChildCount() < BIG_PIC_COUNT)&&(array != null && ll_iv.getChildCount() == array.size())) {
                        Resources r = getResources();
                        int width = r.getDimensionPixelSize(R.dimen.imgs_width);
                        int height = r.getDimensionPixelSize(R.dimen.imgs_height);
                        int right = r.getDimensionPixelSize(R.dimen.imgs_right);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        params.setMargins(0,0,right,0);
                        ImageView iv = new ImageView(this);
                        iv.setBackgroundResource(R.drawable.general_textview_background);
                        ll_iv.addView(iv, params);
                    }
                    //重新排序
                    for(int i = 0 ; i < ll_iv.getChildCount(); i++){
                        ll_iv.getChildAt(i).setId(i);
                        ll_iv.getChildAt(i).setOnClickListener(this);
                    }
                }
                hideShare();
                break;

            case R.id.btn_submit:
                // 必须填写
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    Toast.makeText(CreateProductActivity.this, "广告语未填写", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    Toast.makeText(CreateProductActivity.this, "商品名未填写", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断钱和币
                    String money = et_money.getText().toString().trim();
                    String coin = et_coin.getText().toString().trim();
                    // A lone "." would make the BigDecimal constructor throw, so it and an empty
                    // field count as zero.
                    if (TextUtils.isEmpty(money) || ".".equals(money)) {
                        money = "0";
                    }
                    BigDecimal bd_money = new BigDecimal(money);
                    if (TextUtils.isEmpty(coin)) {
                        coin = "0";
                    }
                    int bd_coin = Integer.parseInt(coin);
                    BigDecimal bd_zero = new BigDecimal("0");

                    // At least one of money or coin must be non-zero; both zero is rejected.
                    if (bd_money.compareTo(bd_zero) == 0 && bd_coin == 0) {
                        Toast.makeText(CreateProductActivity.this, "金额或银元数值有误", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(coupon_count) || new BigDecimal(coupon_count).compareTo(bd_zero) == 0) {
                        Toast.makeText(CreateProductActivity.this, "商品总数有误", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(coupon_num) || new BigDecimal(coupon_num).compareTo(bd_zero) == 0) {
                        Toast.makeText(CreateProductActivity.this, "可兑换数有误", Toast.LENGTH_SHORT).show();
                    } else if (new BigDecimal(coupon_num).compareTo(new BigDecimal(coupon_count)) == 1) {
                        Toast.makeText(CreateProductActivity.this, "单个可兑换数不能大于总兑换数", Toast.LENGTH_SHORT).show();
                    } else if ("未填写".equals(tv_description_edit.getText().toString().trim())) {
                        Toast.makeText(CreateProductActivity.this, "商品券描述未填写", Toast.LENGTH_SHORT).show();
                    } else if (bmp_li == null) {
                        Toast.makeText(CreateProductActivity.this, "请添加列表图片", Toast.LENGTH_SHORT).show();
                    }else if (array == null || array.size()==0){
                        Toast.makeText(CreateProductActivity.this, "请添加商品大图", Toast.LENGTH_SHORT).show();
                    }else if (bmp_paper == null) {
                        Toast.makeText(CreateProductActivity.this, "请添加承诺书", Toast.LENGTH_SHORT).show();
                    } else {
                        // Submission starts only after every check has passed; the task reads the
                        // same fields again on its own.
                        AsyncTaskCompat.executeParallel(new CreateCouponTask());
                    }
                }
                break;

            // Decrements the per-exchange number, never going below 1.
            case R.id.btn_minus:
                if (!TextUtils.isEmpty(coupon_num)) {
                    int num = Integer.parseInt(coupon_num);
                    if (num > 1)
                        et_every.setText(String.valueOf(--num));
                }
                break;

            // Increments the per-exchange number only while it is below the total, keeping it no
            // higher than the total.
            case R.id.btn_sum:
                if (!(TextUtils.isEmpty(coupon_num) || TextUtils.isEmpty(coupon_count))) {
                    int num = Integer.parseInt(coupon_num);
                    int c = Integer.parseInt(coupon_count);
                    if (num < c)
                        et_every.setText(String.valueOf(++num));
                }
                break;

            // Decrements the total only while it is above 1 and above the per-exchange number; for
            // example, total 3 and per-exchange 3 stay unchanged.
            case R.id.count_minus:
                if ((!TextUtils.isEmpty(coupon_count))&&(!TextUtils.isEmpty(coupon_num))) {
                    int count = Integer.parseInt(coupon_count);
                    int n = Integer.parseInt(coupon_num);
                    if (count > 1&&count > n)
                        et_count.setText(String.valueOf(--count));
                }

                break;

            // The total can grow without an upper limit here.
            case R.id.count_sum:
                if ((!TextUtils.isEmpty(coupon_count))) {
                    int count = Integer.parseInt(coupon_count);
                    et_count.setText(String.valueOf(++count));
                }
                break;

            case R.id.startTime:
                getStartTime(v.getContext());
                break;

            case R.id.endTime:
                getEndTime(v.getContext());
                break;

            // Request code 0 is handled in onActivityResult by re-reading the stored intro rather
            // than reading the returned intent.
            case R.id.tv_description_edit:
                startActivityForResult(new Intent(this, ProductIntroEditActivity.class), 0);
                break;
            case R.id.tv_download:
                Intent intent = new Intent(this, SystemNoticeWebActivity.class);
                // The extra is an int, so the receiving activity must read it as an int.
                intent.putExtra("url", 4);
                startActivity(intent);
                break;
            // Saves the form text as a draft, including a "productDraft" marker; images are not
            // saved by this case.
            case R.id.yes:
                Settings settings = new Settings(this);
                settings.modifyUserInfo("productDraft", "productDraft");
                settings.modifyUserInfo("productTitle", et_title.getText().toString().trim());
                settings.modifyUserInfo("productName", et_name.getText().toString().trim());
                settings.modifyUserInfo("productMoney", et_money.getText().toString().trim());
                settings.modifyUserInfo("productCoin", et_coin.getText().toString().trim());
                settings.modifyUserInfo("productCount", et_count.getText().toString().trim());
                settings.modifyUserInfo("productEvery", et_every.getText().toString().trim());
                finish();
                break;
        }
    }

    /**
     * Appends an empty slot with id viewId + 1; it is only called when viewId is the last child,
     * so that id equals the new child's index.
     */
    private void newIv(){
        Resources r = getResources();
        int width = r.getDimensionPixelSize(R.dimen.imgs_width);
        int height = r.getDimensionPixelSize(R.dimen.imgs_height);
        int right = r.getDimensionPixelSize(R.dimen.imgs_right);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0,0,right,0);
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.general_textview_background);
        iv.setId(viewId+1);
        iv.setOnClickListener(this);
        ll_iv.addView(iv, params);
    }

    //显示图片选择面板
    private void showShare() {
        // The background fades in while the panel slides up from half its own height over the same
        // 500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        imgSelector[1].startAnimation(alphaAnimation);
        imgSelector[1].setVisibility(View.VISIBLE);
        imgSelector[1].setClickable(true);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        imgSelector[0].startAnimation(animationSet);
        imgSelector[0].setVisibility(View.VISIBLE);

        // The delete action is offered only when the tapped slot already holds a bitmap; hideShare
        // hides it again each time.
        if (array == null || array.size() <= viewId || array.get(viewId) == null)
            return;
        imgSelector[0].findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
        imgSelector[0].findViewById(R.id.tv_del).setOnClickListener(this);
    }

    //隐藏图片选择面板
    private void hideShare() {
        // Reverses showShare: fades the background out, slides the panel down, and stops the
        // background from taking clicks.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        imgSelector[1].startAnimation(alphaAnimation);
        imgSelector[1].setVisibility(View.GONE);
        imgSelector[1].setClickable(false);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        imgSelector[0].startAnimation(animationSet);
        imgSelector[0].setVisibility(View.GONE);
        imgSelector[0].findViewById(R.id.tv_del).setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for every request code, including the description editor's
        // code 0.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SMALL:// 找图
                if (data == null)
                    return;
                // A null bitmap from getResultBitmap is passed on, and each setter reports it with
                // a toast.
                setBitmapLi(getResultBitmap(data));
                break;
            case REQUEST_CODE_LARGE:// 返回相册图
                if (data == null)
                    return;
                setBitmapLarge(getResultBitmap(data));
                break;
            case REQUEST_CODE_PAPER:
                if (data == null)
                    return;
                setBitmapPaper(getResultBitmap(data));
                break;
            // Shows the filled-in label as soon as an intro is stored, whatever the editor
            // returned.
            case 0:// 从编辑页回来
                if (!TextUtils.isEmpty(new Settings(this).getUserInfo("productIntro")))
                    tv_description_edit.setText("已填写");
                break;
        }
    }

    /**
     * Prefers the bitmap in the "data" extra, as a camera capture returns it, and otherwise
     * decodes the content URI; an IOException, including FileNotFoundException, is logged and null
     * is returned.
     */
    private Bitmap getResultBitmap(Intent data) {
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null)
            try {
                InputStream is = getContentResolver().openInputStream(data.getData());
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    if (is != null)
                        is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        return bitmap;
    }

    private void setBitmapLi(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        } else if (bitmap.getWidth() != 480 || bitmap.getHeight() != 370) {
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        }else {
            iv.setImageBitmap(bitmap);
            bmp_li = bitmap;
        }
    }

    private void setBitmapLarge(Bitmap bitmap){
        if(bitmap==null)
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        else if(bitmap.getWidth() != 1080 || bitmap.getHeight() != 450)
            Toast.makeText(this, "图片没有对应分辨率", Toast.LENGTH_SHORT).show();
        else{
            // An index that already exists is replaced; otherwise the bitmap is inserted at
            // viewId, which then equals array.size() because only the trailing empty slot lacks a
            // bitmap.
            if(array!=null&&array.size()>viewId) {
                array.set(viewId,bitmap);
            }else{
                array.add(viewId,bitmap);
            }
            // Adds a new empty slot only when the tapped slot was the last one and the cap has not
            // been reached; with one child and viewId 0, a new slot with id 1 is appended.
            if(ll_iv.getChildCount() < BIG_PIC_COUNT && viewId+1 == ll_iv.getChildCount()){
                newIv();
            }
            ((ImageView)ll_iv.getChildAt(viewId)).setImageBitmap(array.get(viewId));
        }
    }

    private void setBitmapPaper(Bitmap bitmap){
        if(bitmap==null)
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        else{
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Scales the image so its shorter side is at most 900 px while keeping its
            // proportions: 1200x1800 becomes 900x1350, and 2000x1000 becomes 1800x900; smaller
            // images are left as they are.
            boolean isVertical = w <= h;
            int shortSide = isVertical?w:h;
            if(shortSide > 900){
                float scale = 900f/shortSide;
                if(isVertical)
                    bitmap = Bitmap.createScaledBitmap(bitmap, 900, (int) (h * scale), false);
                else
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * scale),900, false);
            }
            iv0.setImageBitmap(bitmap);
            bmp_paper = bitmap;
        }
    }

    /**
     * Encodes at JPEG quality 100; Base64.DEFAULT wraps the output with line breaks, and the
     * server receives it in that form.
     */
    private String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Opens a picker preset to the current start date; the chosen date updates the field, the
     * label and the stored "couponStart" value. It is not compared against the end date.
     */
    private void getStartTime(Context context) {
        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startTimeNum = new int[]{year, monthOfYear, dayOfMonth};
                String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                startTime.setText(tStr);
                Settings settings = new Settings(CreateProductActivity.this);
                settings.modifyUserInfo("couponStart", tStr);
            }
        }, startTimeNum[0], startTimeNum[1], startTimeNum[2]);
        dp.setTitle("开始时间：");
        dp.show();
    }

    /**
     * Mirrors getStartTime for the end date, storing it under "couponEnd".
     */
    private void getEndTime(Context context) {
        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endTimeNum = new int[]{year, monthOfYear, dayOfMonth};
                String tStr = String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                endTime.setText(tStr);
                Settings settings = new Settings(CreateProductActivity.this);
                settings.modifyUserInfo("couponEnd", tStr);
            }
        }, endTimeNum[0], endTimeNum[1], endTimeNum[2]);
        dp.setTitle("结束时间：");
        dp.show();
    }

    /**
     * Fills only the fields whose saved value is non-empty, leaving the layout defaults in place
     * otherwise.
     */
    private void init() {
        setTitle("草稿箱");

        Settings settings = new Settings(this);
        if (!TextUtils.isEmpty(settings.getUserInfo("productTitle")))
            et_title.setText(settings.getUserInfo("productTitle"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productName")))
            et_name.setText(settings.getUserInfo("productName"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productMoney")))
            et_money.setText(settings.getUserInfo("productMoney"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productCoin")))
            et_coin.setText(settings.getUserInfo("productCoin"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productCount")))
            et_count.setText(settings.getUserInfo("productCount"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productEvery")))
            et_every.setText(settings.getUserInfo("productEvery"));
        if (!TextUtils.isEmpty(settings.getUserInfo("productIntro")))
            tv_description_edit.setText("已填写");
    }

    /**
     * Shows a progress dialog, builds and posts the JSON away from the UI thread, then reports the
     * outcome and clears the draft on success.
     */
    private class CreateCouponTask extends AsyncTask<Object, String, String> {

        private ProgressDialog pd;
        /**
         * Set when a number fails to parse, so onPostExecute can show an input error instead of a
         * network error for the null result.
         */
        private boolean badInput;

        @Override
        protected String doInBackground(Object... param) {
            Settings settings = new Settings(CreateProductActivity.this);
            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("title", et_title.getText().toString().trim());
                jsonPost.put("productName", et_name.getText().toString().trim());
                jsonPost.put("smallPic", bitmap2Base64(bmp_li));
                // All five keys are first set to empty strings, so every key is present even with
                // fewer images; slots are capped at BIG_PIC_COUNT, so the fifth key stays empty.
                String[] bigPics = {"bigPic1","bigPic2","bigPic3","bigPic4","bigPic5"};
                for(int i = 0 ; i < bigPics.length ; i++){
                    jsonPost.put(bigPics[i],"");
                }
                if(array!= null && array.size() > 0){
                    for(int i = 0 ; i < array.size() ; i++){
                        if(array.get(i) != null)
                            jsonPost.put(bigPics[i],bitmap2Base64(array.get(i)));
                    }
                }
                jsonPost.put("intro", settings.getUserInfo("productIntro"));
                jsonPost.put("needMoney", et_money.getText().toString().trim());
                // 银元未填写时按 0 提交
                String coin = et_coin.getText().toString().trim();
                // An empty coin field is sent as 0, as the submit check also treats it.
                jsonPost.put("needCoin", TextUtils.isEmpty(coin) ? 0 : Integer.parseInt(coin));
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("exchangeTimes", Integer.parseInt(et_count.getText().toString().trim()));
                jsonPost.put("exchangeCounts", Integer.parseInt(et_every.getText().toString().trim()));
                jsonPost.put("startTime", startTime.getText().toString().trim());
                jsonPost.put("endTime", endTime.getText().toString().trim());
                jsonPost.put("commitment", bitmap2Base64(bmp_paper));
                String eid = settings.getUserInfo("eid");
                // The eid key is included only when one is stored, and it must parse as an
                // integer.
                if (!TextUtils.isEmpty(eid))
                    jsonPost.put("eid", Integer.parseInt(eid));
            } catch (NumberFormatException e) {
                badInput = true;
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                Log.i("《CreateCouponTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }
            // The returned body is passed to onPostExecute; a null result is reported there as a
            // network problem.
            return HttpUtil.postJSON("https://www.server.example/mqscreensec/api/product/createEntPro", jsonPost);
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(CreateProductActivity.this);
            pd.setMessage("提交中...");
            // Touching outside the dialog does not close it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            // A null result comes either from a failed build or post, and badInput tells the two
            // apart.
            if (result == null) {
                Toast.makeText(CreateProductActivity.this, badInput ? "输入数值有误" : "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if ("success".equals(jsonResult.optString("result"))) {
                        Toast.makeText(CreateProductActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // The draft is cleared only after the server reports success, so a failed
                        // submission keeps it.
                        new Settings(CreateProductActivity.this).delProductInfo();
                        finish();
                    } else if ("failure".equals(jsonResult.optString("result"))) {
                        Toast.makeText(CreateProductActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other reply is shown to the user as raw text.
                        Toast.makeText(CreateProductActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CreateProductActivity.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《CreateCouponTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }
}
