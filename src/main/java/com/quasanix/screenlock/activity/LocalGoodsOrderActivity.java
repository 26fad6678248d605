/*
 * Order form for one local goods item. It shows the item's picture, shop, title and unit price,
 * where the price can be money, coin or both. The user picks a quantity from 1 up to the per-user
 * limit. Recipient name and phone come back from LocalGoodsOrderUserInfoActivity (request 0), and
 * the order details go to LocalGoodsOrderPayActivity (request 1). The TextWatcher on the quantity
 * box recalculates the totals after every edit and resets invalid input to "1". When the payment
 * page returns RESULT_OK, this page passes RESULT_OK on and finishes.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quasanix.screenlock.R;

import java.math.BigDecimal;

/**
 * 功能描述：本地商品订单页面
 */

public class LocalGoodsOrderActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private Intent intent;

    private SimpleDraweeView mSimpleDraweeView;
    private TextView tv_shop_name;
    private TextView ll_tv_title;
    private TextView ll_tv_price;
    private EditText mEditText;
    private String et_count;
    private TextView tv_rl_count;
    private TextView tv_price;
    private TextView tv_total;

    /**
     * Unit price parts from the caller as strings. Either can be empty or "0", which leaves that
     * part out of every price label.
     */
    private String money;
    private String coin;
    /**
     * The per-user quantity limit, taken from exchangeTimes and 0 when absent. Both the text check
     * and the plus button compare against it.
     */
    private int count;
    /**
     * Starting quantity from the caller, 0 when absent. The minus and plus buttons later reuse
     * this field as a working value.
     */
    private int select;

    private int len;//光标位置
    /**
     * Recipient details, set only by a successful return from the user-info screen. Paying is
     * refused while either one is empty.
     */
    private String et_name;
    private String et_tel;
    private TextView ll_tv_name;
    private TextView ll_tv_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_goods_order);
        intent = getIntent();
        money = intent.getStringExtra("money");
        coin = intent.getStringExtra("coin");
        count = intent.getIntExtra("exchangeTimes", 0);
        select = intent.getIntExtra("select", 0);
        initView();
        loadData();
    }

    private void initView() {
        int width = getResources().getDisplayMetrics().widthPixels;
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.mSimpleDraweeView);
        ViewGroup.LayoutParams mSimpleDraweeViewLayoutParams = mSimpleDraweeView.getLayoutParams();
        // The thumbnail is a square one sixth of the screen width, for example 180 px on a 1080 px
        // wide screen.
        mSimpleDraweeViewLayoutParams.height = width / 6;
        mSimpleDraweeViewLayoutParams.width = width / 6;
        mSimpleDraweeView.setLayoutParams(mSimpleDraweeViewLayoutParams);
        mSimpleDraweeView.setImageURI(Uri.parse(intent.getStringExtra("pic")));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_arrow_right).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        findViewById(R.id.tv_addr).setOnClickListener(this);
        findViewById(R.id.iv_sum).setOnClickListener(this);
        findViewById(R.id.iv_minus).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        findViewById(R.id.tv_friend_pay).setOnClickListener(this);
        findViewById(R.id.tv_friend_pay_right).setOnClickListener(this);

        ll_tv_name = (TextView) findViewById(R.id.ll_tv_name);
        ll_tv_name.setOnClickListener(this);
        ll_tv_tel = (TextView) findViewById(R.id.ll_tv_tel);
        ll_tv_tel.setOnClickListener(this);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_name.setText("商家：" + intent.getStringExtra("enterpriseName"));
        ll_tv_title = (TextView) findViewById(R.id.ll_tv_title);
        ll_tv_title.setText(intent.getStringExtra("title"));

        StringBuilder sb = new StringBuilder();
        // Example: money "12" with coin "5" gives "￥ 12+5银元", and money "0" with coin "5" gives
        // "5银元". The "+" appears only when both parts are shown.
        if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
            sb.append("￥ ").append(money);
        }

        if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
            if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                sb.append("+");
            }
            sb.append(coin).append("银元");
        }
        ll_tv_price = (TextView) findViewById(R.id.ll_tv_price);
        ll_tv_price.setText(sb);

        tv_rl_count = (TextView) findViewById(R.id.tv_rl_count);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_total = (TextView) findViewById(R.id.tv_total);

        mEditText = (EditText) findViewById(R.id.et_count);
        // The watcher is attached before the initial setText, so that call already runs
        // afterTextChanged and fills the price and total labels.
        mEditText.addTextChangedListener(this);
        if (select == 0) {
            mEditText.setText("1");
        } else {
            mEditText.setText(String.valueOf(select));
        }
    }

    private void loadData() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable mEditable) {
        String string = mEditable.toString().trim();
        // The edit is accepted only if the text is non-empty, not "0" and no more than count.
        // Example: with count 3, text "2" and money "12.5", both labels show "￥ 25.0" and the
        // quantity label shows "×2".
        if (mEditable.length() > 0 && !"0".equals(string) && new BigDecimal(string).compareTo(new BigDecimal(count)) <= 0) {
            BigDecimal bigDecimal = new BigDecimal(string);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                sb.append("￥ ").append(new BigDecimal(money).multiply(bigDecimal).toString());
            }

            if (!TextUtils.isEmpty(coin) && !"0".equals(coin)) {
                if (!TextUtils.isEmpty(money) && !"0".equals(money)) {
                    sb.append("+");
                }
                sb.append(new BigDecimal(coin).multiply(bigDecimal).toString()).append("银元");
            }
            tv_price.setText(sb);
            tv_total.setText(sb);
            tv_rl_count.setText("×" + string);
            // Setting the selection to the text length keeps the cursor at the end after each
            // accepted edit.
            len = mEditText.getText().toString().trim().length();
            mEditText.setSelection(len);
            mEditText.getSelectionEnd();
        } else if (!"1".equals(string)) {
            mEditText.setText("1");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                et_count = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(et_name) && !TextUtils.isEmpty(et_tel)) {
                    // The quantity is checked again at submit time against the same rules as the
                    // watcher.
                    if (!TextUtils.isEmpty(et_count) && !"0".equals(et_count) && Integer.parseInt(et_count) <= count) {
                        Intent intent = new Intent(context, LocalGoodsOrderPayActivity.class);
                        intent.putExtra("type", this.intent.getIntExtra("type", -1));
                        intent.putExtra("id", this.intent.getIntExtra("id", -1));
                        intent.putExtra("select", Integer.parseInt(et_count));
                        intent.putExtra("name", et_name);
                        intent.putExtra("tel", et_tel);
                        // The total sent on is the displayed label text, including the currency
                        // and coin markers built in afterTextChanged.
                        intent.putExtra("total", tv_total.getText().toString());
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(context, "选择数量有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "收货信息填写不完整", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_info:
            case R.id.iv_arrow_right:
            case R.id.ll_tv_name:
            case R.id.ll_tv_tel:
            case R.id.tv_addr:
                // All five recipient-related views open the same screen under request code 0,
                // which onActivityResult handles.
                startActivityForResult(new Intent(context, LocalGoodsOrderUserInfoActivity.class), 0);
                break;
            case R.id.iv_minus:
                et_count = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(et_count)) {
                    select = Integer.parseInt(et_count);
                    // The minus button never goes below 1. Each setText runs the watcher, which
                    // updates the totals.
                    if (select > 1) {
                        mEditText.setText(String.valueOf(--select));
                    }
                }
                break;
            case R.id.iv_sum:
                et_count = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(et_count)) {
                    select = Integer.parseInt(et_count);
                    // The plus button stops at the per-user limit and shows that limit in a toast.
                    if (select < count) {
                        mEditText.setText(String.valueOf(++select));
                    } else {
                        Toast.makeText(context, "每个用户可选" + String.valueOf(count) + "件", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_friend_pay:
            case R.id.tv_friend_pay_right:
                Toast.makeText(context, "正在开发，敬请期待", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // An empty returned value keeps the previous name or phone, so an earlier
                    // entry is not wiped out.
                    String name = data.getStringExtra("et_name");
                    if (!TextUtils.isEmpty(name)) {
                        ll_tv_name.setText("收货人：" + name);
                        et_name = name;
                    }
                    String tel = data.getStringExtra("et_tel");
                    if (!TextUtils.isEmpty(tel)) {
                        ll_tv_tel.setText(tel);
                        et_tel = tel;
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // A successful payment page closes this form too and gives its caller
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
