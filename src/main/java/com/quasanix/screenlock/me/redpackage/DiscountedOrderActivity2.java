/*
 * Runs a withdrawal screen: a ListView whose header holds a payment-binding panel (account plus
 * real name) and a withdrawal form, with recommended items listed below it. onCreate wires the
 * views and starts GuessLikeTask to fill the list. The first window-focus event measures the
 * binding panel and starts GetPayWayState, which fills the forms and may collapse the panel by
 * shifting the whole list up by its height. The bind button either reopens the panel or submits
 * PayWayModify. The confirm button validates the amount, then opens DiscountedDialog, whose
 * confirm button starts DiscountedTask to post the withdrawal. The task fields double as in-flight
 * guards and are reset to null when a request finishes.
 */
package com.quasanix.screenlock.me.redpackage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.ProductDetailActivity;
import com.quasanix.screenlock.exchange.WithdrawalDetailActivity2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for clicks, amount text changes, radio selection and list
 * item clicks, so each callback below switches on view ids or positions.
 */
public class DiscountedOrderActivity2 extends CustomActionBarActivity implements View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private View view;
    private LinearLayout bindLayout;
    private RadioGroup modeOfPaymentRadioGroup;
    private RadioButton alipay;
    private RadioButton wechat;
    private TextView modeOfPayment;
    private EditText modeOfPaymentEdit;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText withdrawalAmount;
    private EditText tv_real_money;
    private TextView bind;
    private EditText bindModeOfPaymentEdit;
    private EditText bindNameEdit;

    /**
     * Server-reported binding state, 0 until GetPayWayState succeeds. Values 1 and 3 select the
     * alipay radio, 2 and 4 the wechat radio; 3 and 4 also hide the bind button. onClick compares
     * 1 and 2 against the checked radio.
     */
    private int payWayState;

    /**
     * Pixel height of bindLayout, measured once in onWindowFocusChanged; it stays 0 until then, so
     * any show, hide or collapse before that moves the list by zero.
     */
    private int bindLayoutHeight;

    /**
     * Filled only by GuessLikeTask. The header takes list position 0, so list position p maps to
     * index p - 1 here.
     */
    private List<GuessLike> likeList = new ArrayList<GuessLike>();
    private Adapter adapter;
    /**
     * Non-null while its request runs; together with payWayModify and getPayWayState, checked
     * before starting a new task so only one of each kind is started at a time.
     */
    private GuessLikeTask guessLikeTask;
    /**
     * Loading dialog for the recommendation list; GuessLikeTask dismisses it and sets it to null.
     */
    private ProgressDialog pd;
    private ImageLoader loader = ImageLoader.getInstance();
    private GetPayWayState getPayWayState;
    private PayWayModify payWayModify;
    /**
     * True while the binding panel is visible, meaning the list is not shifted up. It decides
     * whether the bind button submits the form or reveals the panel.
     */
    private boolean isShow = true;
    /**
     * Makes the panel measurement and the binding-state request run on the first focus change
     * only.
     */
    private boolean isFirstStart = true;
    private String uid;
    /**
     * Created on first use and reused on later confirm taps.
     */
    private DiscountedDialog dd;
    /**
     * Latest withdrawal request, kept so onDestroy can cancel it and close its progress dialog.
     */
    private DiscountedTask task;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.list_view);

        listView = (ListView) findViewById(R.id.list_view);
        // The header is inflated without a parent, and every form view below is looked up inside
        // it, not in the activity layout.
        view = getLayoutInflater().inflate(R.layout.header_discounted_order, null);

        Settings settings = new Settings(this);
        this.uid = settings.getUid();

        this.bind = (TextView) view.findViewById(R.id.bind);
        bindLayout = (LinearLayout) view.findViewById(R.id.bindLayout);
        modeOfPaymentRadioGroup = (RadioGroup) view.findViewById(R.id.rg_mode_of_payment);
        alipay = (RadioButton) view.findViewById(R.id.alipay);
        wechat = (RadioButton) view.findViewById(R.id.wechat);
        modeOfPayment = (TextView) view.findViewById(R.id.mode_of_payment);
        bindModeOfPaymentEdit = (EditText) view.findViewById(R.id.et_bind_mode_of_payment);
        bindNameEdit = (EditText) view.findViewById(R.id.et_bind_name);
        modeOfPaymentEdit = (EditText) view.findViewById(R.id.et_mode_of_payment);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        withdrawalAmount = (EditText) view.findViewById(R.id.withdrawal_amount);
        tv_real_money = (EditText) view.findViewById(R.id.tv_real_money);
        ImageView cancelBind = (ImageView) view.findViewById(R.id.cancel_bind);

        withdrawalAmount .addTextChangedListener(this);
        cancelBind.setOnClickListener(this);
        modeOfPaymentRadioGroup.setOnCheckedChangeListener(this);
        bind.setOnClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view);
        listView.setAdapter(adapter = new Adapter());
        listView.setOnItemClickListener(this);

        if (guessLikeTask == null) {
            // executeParallel runs the task on the thread-pool executor, so it does not queue
            // behind other AsyncTasks started later by this screen.
            AsyncTaskCompat.executeParallel(guessLikeTask = new GuessLikeTask());
        }

        // The dialog is created after the task starts. onPostExecute runs on the main thread only
        // after onCreate returns, so pd is already assigned when the task reads it.
        pd = new ProgressDialog(this);
        pd.setMessage("列表加载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // These three controls sit in the activity layout, outside the list header, so they are
        // found on the activity rather than on view.
        findViewById(R.id.btn_cashcoupon_yes).setOnClickListener(this);
        findViewById(R.id.btn_cashcoupon_no).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cashcoupon_yes:
                String money = withdrawalAmount.getText().toString().trim();
                int i = money.indexOf(".");
                // length of the decimal part including the dot; at most two decimal places allowed
                int length = 3;
                if (i > -1) {
                    length = money.substring(i).length();
                }
                // compareTo(...) < 1 rejects zero and negative amounts; a lone "." is caught
                // before BigDecimal parses it.
                if (TextUtils.isEmpty(money) || ".".equals(money) || new BigDecimal(money).compareTo(new BigDecimal("0")) < 1 || length > 3) {
					Toast.makeText(this, "输入的金额有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit is strict: "0.5" compares equal (0) and is rejected, while "0.51"
                // passes.
                if (new BigDecimal(money).compareTo(new BigDecimal("0.5")) < 1) {
                    Toast.makeText(this, "提现金额不得低于0.5元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The account and name fields are filled by GetPayWayState or a successful
                // PayWayModify. The phone field is filled only by GetPayWayState.
                if (TextUtils.isEmpty(modeOfPaymentEdit.getText().toString().trim())
                        || TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                        || TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请先绑定您的提现方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dd == null) {
                    dd = new DiscountedDialog();
                }
                dd.show();
                break;
            case R.id.btn_cashcoupon_no:
                finish();
                break;
            case R.id.cancel_bind:
                hideBind();
                break;
            case R.id.bind:
                // With the panel open, the button submits the binding. With it closed (label
                // "修改"), a tap only slides the panel back into view.
                if (isShow) {
                    if (TextUtils.isEmpty(bindModeOfPaymentEdit.getText().toString().trim())) {
                        Toast.makeText(this, "支付账号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(bindNameEdit.getText().toString().trim())) {
                        Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // States 1 and 2 block rebinding the method already bound. States 3 and 4 need
                    // no check here, because the button is hidden then.
                    if (payWayState == 1 && modeOfPaymentRadioGroup.getCheckedRadioButtonId() == R.id.alipay) {
                        Toast.makeText(this, "您已经绑定过一次支付宝", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (payWayState == 2 && modeOfPaymentRadioGroup.getCheckedRadioButtonId() == R.id.wechat) {
                        Toast.makeText(this, "您已经绑定过一次微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // While a modify request is running, further taps pass validation but send
                    // nothing.
                    if (payWayModify == null) {
                        String payWayType;
                        if (modeOfPaymentRadioGroup.getCheckedRadioButtonId() == R.id.alipay) {
                            // The label text itself is passed on. PayWayModify compares it to pick
                            // the numeric type, and on success shows it in modeOfPayment.
                            payWayType = "支付宝：";
                        } else {
                            payWayType = "微信：";
                        }
                        AsyncTaskCompat.executeParallel(payWayModify = new PayWayModify(payWayType,
                                bindModeOfPaymentEdit.getText().toString().trim(),
                                bindNameEdit.getText().toString().trim()));
                    }
                } else {
                    showBind();
                }
                break;
            case R.id.tv_copy:
                // Puts a fixed support string on the clipboard for the user to paste.
                ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cbm.setText("support00000");
                Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showBind() {
        // Slides the list from -bindLayoutHeight back to 0 over 800 ms. isShow and the label
        // change at once, not when the animation ends.
        PropertyValuesHolder p = PropertyValuesHolder.ofFloat("translationY", -bindLayoutHeight, 0);
        ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(listView, p).setDuration(800);
        isShow = true;
        bind.setText("绑定");
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                lp.height = listView.getHeight() - bindLayoutHeight;
                listView.setLayoutParams(lp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        o.start();
    }

    private void hideBind() {
        // The list is made taller by the panel height before being shifted up by the same amount,
        // so its bottom edge stays where it was. For example, 1000 + 300 - 300 ends at the same
        // 1000 px line.
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = listView.getHeight() + bindLayoutHeight;
        listView.setLayoutParams(lp);

        PropertyValuesHolder p = PropertyValuesHolder.ofFloat("translationY", 0, -bindLayoutHeight);
        ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(listView, p).setDuration(800);
        o.start();
        isShow = false;
        bind.setText("修改");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Views report height 0 before layout. By the first focus change the header has been laid
        // out, so bindLayout's height is real. The state request starts here because its result
        // shifts the list by that height.
        if (isFirstStart) {
            bindLayoutHeight = bindLayout.getHeight();

            if (getPayWayState == null) {
                AsyncTaskCompat.executeParallel(getPayWayState = new GetPayWayState());
            }

            isFirstStart = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the typed amount minus 0.5. For example, "3.20" gives "2.70元". Empty input and a
        // lone "." clear the field instead of being parsed.
        if (s.length() > 0 && !".".equals(s.toString().trim())) {
            tv_real_money.setText(new StringBuilder(new BigDecimal(
                    s.toString().trim()).subtract(new BigDecimal("0.5"))
                    .toString()).append("元"));
        } else {
            tv_real_money.setText("");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the bind form's label follows the radio. modeOfPayment keeps showing the method
        // actually bound.
        TextView bindModeOfPayment = (TextView) view.findViewById(R.id.bind_mode_of_payment);

        switch (checkedId) {
            case R.id.alipay:
                bindModeOfPayment.setText("支付宝：");
                break;
            case R.id.wechat:
                bindModeOfPayment.setText("微信：");
                break;
        }
    }

    class GuessLikeTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            // Returns the raw response body. A null result is treated as a network failure in
            // onPostExecute.
            return HttpUtil.getJSON("https://api.lockscreen.example/api/guess/guessLike");
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog closes whatever the outcome, including a null result.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String result1 = jsonResult.optString("result");
                    // The "result" field chooses the branch: "success" with items in GYLListJson
                    // fills the list, "noList" or an empty array shows the nothing-found toast,
                    // and anything else shows a load failure.
                    if ("success".equals(result1)) {
                        JSONArray array = jsonResult.optJSONArray("GYLListJson");
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonProduct = array.getJSONObject(i);
                                GuessLike guessLike = new GuessLike();
                                guessLike.pic = jsonProduct.optString("pic");
                                guessLike.title = jsonProduct.optString("title");
                                guessLike.intro = jsonProduct.optString("intro");
                                // Missing numeric fields default to 0. A type of 0 matches no case
                                // in onItemClick, so tapping that row does nothing.
                                guessLike.star = jsonProduct.optInt("star", 0);
                                guessLike.type = jsonProduct.optInt("type", 0);
                                guessLike.id = jsonProduct.optInt("id", 0);
                                guessLike.needMoney = jsonProduct.optString("needMoney");
                                likeList.add(guessLike);
                            }
                            // The adapter is refreshed once, after all items are appended, on the
                            // main thread.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "没有猜到您喜欢", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("noList".equals(result1)) {
                        Toast.makeText(getApplicationContext(), "没有猜到您喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《GuessLikeTask》", "onPostExecute");
                    e.printStackTrace();
                } finally {
                    guessLikeTask = null;
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Counts only likeList entries. The ListView adds the header row itself, which is why
     * onItemClick subtracts one.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return likeList.size();
        }

        @Override
        public Object getItem(int position) {
            return likeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is offered. Recycled rows reuse the
            // ViewHolder stored in their tag, which saves repeated findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_guesslike, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The image loader fetches the picture asynchronously into the row's ImageView.
            loader.displayImage(likeList.get(position).pic, holder.pic);
            holder.title.setText(likeList.get(position).title);
            holder.intro.setText(likeList.get(position).intro);
            holder.ratingbar.setRating(likeList.get(position).star);
            // needMoney is kept as the server's string and shown with "元" appended, without
            // numeric parsing.
            holder.price.setText(new StringBuilder(String
                    .valueOf(likeList.get(position).needMoney)).append("元")
                    .toString());

            return convertView;
        }

        private class ViewHolder {
            ImageView pic;
            TextView title;
            TextView intro;
            RatingBar ratingbar;
            TextView price;

            public ViewHolder(View view) {
                pic = (ImageView) view.findViewById(R.id.pic);
                title = (TextView) view.findViewById(R.id.title);
                intro = (TextView) view.findViewById(R.id.intro);
                ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
                price = (TextView) view.findViewById(R.id.price);
            }
        }
    }

    /**
     * One recommended row parsed from the server. type picks the detail screen in onItemClick, and
     * id is passed to that screen as an extra.
     */
    private class GuessLike {
        String pic;
        String title;
        String intro;
        int star;
        int type;
        int id;
        String needMoney;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, which has no entry in likeList.
        if (position == 0) {
            return;
        }
        GuessLike item = likeList.get(position - 1);
        Intent intent = null;
        // Type 15 opens the coupon screen with id as "vid" and intro as its title. Type 16 opens
        // the product screen with id as "pid" and title. Types 17 and 18 both open the withdrawal
        // detail with id as "wid". Any other type is ignored.
        switch (item.type) {
            case 15:
                intent = new Intent(getApplicationContext(), CouponDetailActivity2.class);
                intent.putExtra("vid", item.id);
                intent.putExtra("title", item.intro);
                intent.putExtra("store", true);
                startActivity(intent);
                break;
            case 16:
                intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                intent.putExtra("pid", item.id);
                intent.putExtra("title", item.title);
                intent.putExtra("store", true);
                startActivity(intent);
                break;
            case 17:
            case 18:
                intent = new Intent(getApplicationContext(), WithdrawalDetailActivity2.class);
                intent.putExtra("wid", item.id);
                startActivity(intent);
                break;
        }
    }

    class GetPayWayState extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                // If building the body throws, the task returns null, which onPostExecute reports
                // the same way as a network failure.
                jsonPost.put("uid", uid);
            } catch (Exception e) {
                Log.i("《PayWayState》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://api.lockscreen.example/api/payWay/payWayState", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                getPayWayState = null;
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String result1 = jsonResult.optString("result");
                    if ("success".equals(result1)) {
                        // optInt gives 0 when the field is missing. 0 or any unknown value matches
                        // no case, so the panel stays open, but the fields below are still filled.
                        payWayState = jsonResult.optInt("payWayState");
                        switch (payWayState) {
                            case 1:
                                modeOfPayment.setText("支付宝：");
                                alipay.setChecked(true);

                                // Collapses the panel at once, like hideBind without the
                                // animation. This relies on bindLayoutHeight having been measured
                                // before this task was started.
                                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                                lp.height = listView.getHeight() + bindLayoutHeight;
                                listView.setLayoutParams(lp);
                                listView.setTranslationY(-bindLayoutHeight);
                                isShow = false;
                                bind.setText("修改");
                                break;
                            case 2:
                                modeOfPayment.setText("微信：");
                                wechat.setChecked(true);

                                lp = listView.getLayoutParams();
                                lp.height = listView.getHeight() + bindLayoutHeight;
                                listView.setLayoutParams(lp);
                                listView.setTranslationY(-bindLayoutHeight);
                                isShow = false;
                                bind.setText("修改");
                                break;
                            case 3:
                                modeOfPayment.setText("支付宝：");
                                alipay.setChecked(true);

                                lp = listView.getLayoutParams();
                                lp.height = listView.getHeight() + bindLayoutHeight;
                                listView.setLayoutParams(lp);
                                listView.setTranslationY(-bindLayoutHeight);
                                isShow = false;
                                // States 3 and 4 also hide the bind button, so the panel cannot be
                                // reopened from this screen.
                                bind.setVisibility(View.GONE);
                                break;
                            case 4:
                                modeOfPayment.setText("微信：");
                                wechat.setChecked(true);

                                lp = listView.getLayoutParams();
                                lp.height = listView.getHeight() + bindLayoutHeight;
                                listView.setLayoutParams(lp);
                                listView.setTranslationY(-bindLayoutHeight);
                                isShow = false;
                                bind.setVisibility(View.GONE);
                                break;
                        }
                        // The bound account and name go into both the bind form and the withdrawal
                        // form. The mobile number goes only into the withdrawal form.
                        bindModeOfPaymentEdit.setText(jsonResult.optString("payWayId"));
                        bindNameEdit.setText(jsonResult.optString("realName"));
                        modeOfPaymentEdit.setText(jsonResult.optString("payWayId"));
                        phoneEdit.setText(jsonResult.optString("mobile"));
                        nameEdit.setText(jsonResult.optString("realName"));
                    } else {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    getPayWayState = null;
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Holds the values read at tap time, so edits made while the request runs do not change what
     * is sent.
     */
    class PayWayModify extends AsyncTask<Object, Object, String> {
        private String payWayType;
        private String payWayId;
        private String realName;

        public PayWayModify(String payWayType, String payWayId,
                            String realName) {
            super();
            this.payWayType = payWayType;
            this.payWayId = payWayId;
            this.realName = realName;
        }

        @Override
        protected String doInBackground(Object... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("uid", uid);
                // Only the alipay label maps to type 1. Every other label, including the wechat
                // one, is sent as 2.
                if ("支付宝：".equals(payWayType)) {
                    jsonPost.put("payWayType", 1);
                } else {
                    jsonPost.put("payWayType", 2);
                }
                jsonPost.put("payWayId", payWayId);
                jsonPost.put("realName", realName);
            } catch (Exception e) {
                Log.i("《PayWayState》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://api.lockscreen.example/api/payWay/payWayModify", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀", Toast.LENGTH_SHORT).show();
                payWayModify = null;
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String result1 = jsonResult.optString("result");
                    // On success the withdrawal form takes the new account and name, and the panel
                    // collapses if open. payWayState is not updated here, so the duplicate checks
                    // in onClick keep the value loaded at start.
                    if ("success".equals(result1)) {
                        Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
                        modeOfPayment.setText(payWayType);
                        modeOfPaymentEdit.setText(payWayId);
                        nameEdit.setText(realName);
                        if (isShow) {
                            hideBind();
                        }
                    } else if ("repeat".equals(result1)) {
                        Toast.makeText(getApplicationContext(), "支付账号已被其他用户绑定", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "不能重复绑定同种方式", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "网络不给力呀", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    payWayModify = null;
                }
                super.onPostExecute(result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running request finish, but a cancelled AsyncTask skips
        // onPostExecute. Its progress dialog would then never close, so it is dismissed here
        // before the window goes away.
        if (task != null) {
            task.cancel(false);
            if (task.pd != null) {
                task.pd.dismiss();
                task.pd = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Confirmation step before submitting. It uses a transparent window background, a width from
     * R.dimen.tips_width, and ignores touches outside the dialog.
     */
    private class DiscountedDialog extends Dialog implements View.OnClickListener {
        public DiscountedDialog() {
            super(DiscountedOrderActivity2.this, android.R.style.Theme_Dialog);
            View view = View.inflate(DiscountedOrderActivity2.this, R.layout.dialog_discounted_order, null);
            view.findViewById(R.id.btn_exchange_yes).setOnClickListener(this);
            view.findViewById(R.id.btn_exchange_no).setOnClickListener(this);
            setContentView(view);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
            getWindow().setAttributes(lp);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            // Any button closes the dialog. Only the confirm button starts a new DiscountedTask,
            // which replaces the task field.
            switch (v.getId()) {
                case R.id.btn_exchange_yes:
                    task = new DiscountedTask();
                    AsyncTaskCompat.executeParallel(task);
                    break;
            }
            dismiss();
        }
    }

    private class DiscountedTask extends AsyncTask<Object, String, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute, so the dialog appears on the main thread before the
            // background work begins.
            pd = new ProgressDialog(DiscountedOrderActivity2.this);
            pd.setMessage("订单提交中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            JSONObject jsonPost = new JSONObject();
            try {
                // The type is chosen from the bound-method label in modeOfPayment, not from the
                // radio group: 1 for the alipay label, 2 otherwise.
                if (modeOfPayment.getText().equals("支付宝：")) {
                    jsonPost.put("payWayType", 1);
                } else {
                    jsonPost.put("payWayType", 2);
                }
                jsonPost.put("userid", uid);
                // The full entered amount is sent, parsed as in onClick, not the reduced figure
                // shown in tv_real_money.
                jsonPost.put("money",
                        new BigDecimal(withdrawalAmount.getText().toString().trim()));
                jsonPost.put("name", nameEdit.getText().toString().trim());
                jsonPost.put("payWayId", modeOfPaymentEdit.getText().toString().trim());
                jsonPost.put("mobile", phoneEdit.getText().toString().trim());
            } catch (Exception e) {
                Log.i("《DiscoutedTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON("https://api.lockscreen.example/api/draw/drawRpMoney", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes this task's own dialog, separate from the activity's list-loading pd.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (result == null) {
                Toast.makeText(DiscountedOrderActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String result1 = jsonResult.optString("result");
                    // Only "success" closes the screen. The other result codes each map to a
                    // message and leave the form in place for another try.
                    if ("success".equals(result1)) {
                        Toast.makeText(DiscountedOrderActivity2.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("noEnoughMoney".equals(result1)) {
                        Toast.makeText(DiscountedOrderActivity2.this, "余额不足以提现", Toast.LENGTH_SHORT).show();
                    } else if("lessThanlingdianwu".equals(result1)){
                        Toast.makeText(DiscountedOrderActivity2.this, "余额低于0.5元", Toast.LENGTH_SHORT).show();
                    } else if("noUser".equals(result1)) {
                        Toast.makeText(DiscountedOrderActivity2.this, "账户异常，请重新登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DiscountedOrderActivity2.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(DiscountedOrderActivity2.this, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《DiscoutedTask》", "onPostExecute");
                    e.printStackTrace();
                }
            }
        }
    }

}
