/*
 * Shows a paged list of voucher orders fetched from a server and lets the user submit a voucher
 * code for verification. ProductTask posts a start/end range and fills the shared products list,
 * which Adapter renders and judgeEmpty checks for emptiness. isRefresh decides whether a fetch
 * restarts at row 1 or appends after the rows already held. Submitting a code opens
 * DiscountedDialog, whose confirm button starts CouponVerifyTask; on success that task clears the
 * list and starts a fresh ProductTask. The pt and cvt fields hold the running tasks, and a new
 * task is started only while its field is null, except that a successful verification cancels and
 * replaces pt; onDestroy cancels both.
 */
package com.quasanix.screenlock.advertising.exchange;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.exchange.CouponDetailActivity2;
import com.quasanix.screenlock.exchange.GeneralGoods;
import com.quasanix.screenlock.notice.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponVerifyActivity1 extends CustomActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private EditText et_verification;
    private TextView emptyText;
    private XListView xListView;
    private Adapter adapter;
    /**
     * Shared by the adapter, both tasks and onItemClick; a ProductTask either clears it on a
     * successful refresh or appends to it on load-more, always on the UI thread in onPostExecute.
     */
    private List<GeneralGoods> products = new ArrayList<GeneralGoods>();
    /**
     * Read only when a ProductTask is constructed, so changing it later does not affect a task
     * already running.
     */
    private boolean isRefresh = true;
    /**
     * Non-null while a list fetch is in flight; onRefresh and onLoadMore use it as a guard, and
     * onPostExecute resets it to null.
     */
    private ProductTask pt;
    /**
     * Non-null while a verification request is in flight, so pressing confirm again does not start
     * a second one.
     */
    private CouponVerifyTask cvt;
    private DiscountedDialog dd;
    /**
     * Used only for the first load started in onCreate; ProductTask dismisses and clears it, so
     * later pull-to-refresh loads show no blocking dialog.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_coupon2);

        emptyText = (TextView) findViewById(R.id.empty_text);
        xListView = (XListView) findViewById(R.id.xListView);
        emptyText.setText("没有代金券订单");

        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
                .format(new Date()));
        // The adapter is kept in a field because ProductTask reads its count to compute the next
        // page start.
        xListView.setAdapter(adapter = new Adapter());
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv).setOnClickListener(this);
        et_verification = (EditText) findViewById(R.id.et_verification);

        // Runs the first page load behind a non-cancelable progress dialog; pt is set at the same
        // time so pulls made before it finishes are ignored.
        if (pt == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("列表加载中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // executeParallel runs the task on the thread-pool executor instead of the serial
            // default queue.
            AsyncTaskCompat.executeParallel(pt = new ProductTask());
        }
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
        // Cancelling means onPostExecute will not run for these tasks, so the fields are cleared
        // here instead of in the tasks.
        if (pt != null) {
            pt.cancel(true);
            pt = null;
        }
        if (cvt != null) {
            cvt.cancel(true);
            cvt = null;
        }
        super.onDestroy();
    }

    private class ProductTask extends AsyncTask<Object, Object, String> {
        /**
         * Snapshot of isRefresh taken on the UI thread when the task is created, so the page range
         * and the clear-or-append choice stay consistent for this one request.
         */
        private final boolean refresh = isRefresh;

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();

            try {
                int start;

                // Pages are 10 rows wide: a refresh asks for rows 1 to 10; a load-more after 10
                // rows asks for 11 to 20, after 20 rows for 21 to 30.
                if (refresh) {
                    start = 1;
                } else {
                    start = adapter.getCount() + 1;
                }

                int end = start + 9;

                jsonPost.put("start", start);
                jsonPost.put("end", end);
                jsonPost.put("state", 3);

                // uid and eid come from the stored settings and identify whose voucher orders are
                // listed.
                Settings settings = new Settings(getApplicationContext());
                jsonPost.put("uid", settings.getUid());
                jsonPost.put("eid", settings.getUserInfo("eid"));
            } catch (Exception e) {
                Log.i("《ProductTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil.postJSON(
                    "https://www.vendor-host.example/mqscreensec/api/vouchers/entVoucherNumList", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Both indicators are stopped whichever gesture started the task, since the task does
            // not know which one is showing.
            xListView.stopRefresh();
            xListView.stopLoadMore();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }

            // A null response keeps the current rows, updates the empty text, and clears pt so the
            // next pull can start a new fetch.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                judgeEmpty();
                pt = null;
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);

                if ("success".equals(jsonResult.optString("result"))) {
                    // The old rows are cleared only once the server reports success, so a failed
                    // refresh leaves the previous list on screen.
                    if (refresh) {
                        products.clear();
                        adapter.notifyDataSetChanged();
                    }

                    JSONArray array = jsonResult
                            .optJSONArray("entVoucherList");

                    // An empty page ends paging; the "no more data" toast is shown only for
                    // load-more, not for a refresh that finds nothing.
                    if (array == null || array.length() == 0) {
                        if (!refresh) {
                            Toast.makeText(getApplicationContext(),
                                    "没有更多数据了噢", Toast.LENGTH_SHORT).show();
                        }
                        xListView.setPullLoadEnable(false);
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonProduct = array.getJSONObject(i);

                            GeneralGoods product = new GeneralGoods();
                            product.setOrderNumber(jsonProduct
                                    .optString("shortNum"));
                            product.setVochersName(jsonProduct
                                    .optString("vochersName"));
                            product.setTitle(jsonProduct
                                    .optString("title"));
                            product.setState(jsonProduct.optInt("state"));
                            // The voucher id is stored through setGid and later sent as the "vid"
                            // extra when a row is tapped.
                            product.setGid(jsonProduct.optInt("vid"));
                            products.add(product);
                        }

                        // A page shorter than 10 rows is taken as the last one; a full page
                        // re-enables load-more, and if nothing follows, the next load returns an
                        // empty array and disables it.
                        if (array.length() < 10) {
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }

                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网速不给力呀",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                Log.i("《ProductTask》", "onPostExecute");
                e.printStackTrace();
            }

            // Runs after every completed response, successful or not, so the empty text always
            // matches the list size.
            judgeEmpty();
            pt = null;
        }
    }

    /**
     * Cached in each row view's tag so recycled rows skip the findViewById lookup.
     */
    private class ViewHolder {
        View convertView;
        TextView intro;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products == null ? 0 : products.size();
        }

        @Override
        public GeneralGoods getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and then fills its text from the product
            // at this position.
            ViewHolder holder = createItemView(convertView, parent);
            getItemView(getItem(position), holder);
            return holder.convertView;
        }
    }

    /**
     * Inflates a new row and attaches a fresh holder when convertView is null; otherwise returns
     * the holder already stored in the row's tag.
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_coupon_verify, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.convertView = convertView;
            holder.intro = (TextView) convertView.findViewById(R.id.intro);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return holder;
    }

    /**
     * Builds a three-line label of face value, verification code and status; a state other than 0
     * or 1 leaves the status line blank.
     */
    private void getItemView(GeneralGoods product, ViewHolder holder) {
        StringBuilder sb = new StringBuilder("代金券面额：");
        sb.append(product.getVochersName()).append("\n验证码：");
        sb.append(product.getOrderNumber()).append("\n状态：");

        switch (product.getState()) {
            case 0:
                sb.append("未验证");
                break;
            case 1:
                sb.append("已验证");
                break;
        }

        holder.intro.setText(sb);
    }

    private void judgeEmpty() {
        if (products.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                et_verification.setText("");
                break;
            case R.id.btn_submit:
                // The text is trimmed first, so input made only of spaces counts as empty and no
                // dialog opens.
                if (TextUtils.isEmpty(et_verification.getText().toString()
                        .trim())) {
                    Toast.makeText(getApplicationContext(), "请输入代金券号",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation dialog is created once and reused; it reads the code only
                    // when its confirm button starts CouponVerifyTask.
                    if (dd == null) {
                        dd = new DiscountedDialog();
                    }
                    dd.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position 0 is the list header
        if (position != 0) {
            // List row n maps to products index n-1; the detail screen gets the voucher id and
            // title plus a store flag set to true.
            Intent intent = new Intent(getApplicationContext(),
                    CouponDetailActivity2.class);
            intent.putExtra("vid", products.get(position - 1).getGid());
            intent.putExtra("title", products.get(position - 1).getTitle());
            intent.putExtra("store", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // If a fetch is already running, the pull is answered by stopping the indicator at once;
        // the running task keeps its own refresh flag.
        isRefresh = true;

        if (pt == null) {
            AsyncTaskCompat.executeParallel(pt = new ProductTask());
        } else {
            xListView.stopRefresh();
        }

        // The refresh time label is updated on every pull, even one that starts no fetch.
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
                .format(new Date()));
    }

    @Override
    public void onLoadMore() {
        // Same guard as onRefresh: only one list fetch runs at a time, and a load-more during a
        // fetch is dropped.
        isRefresh = false;

        if (pt == null) {
            AsyncTaskCompat.executeParallel(pt = new ProductTask());
        } else {
            xListView.stopLoadMore();
        }
    }

    private class CouponVerifyTask extends AsyncTask<Object, String, String> {
        /**
         * A dialog separate from the activity's pd field, shown only for the duration of this
         * verification.
         */
        private ProgressDialog pd;
        /**
         * Read on the UI thread when the task is constructed, before doInBackground runs on a
         * worker thread.
         */
        private final String vcode = et_verification.getText().toString()
                .trim();

        @Override
        protected String doInBackground(Object... param) {
            Settings settings = new Settings(getApplicationContext());

            JSONObject jsonPost = new JSONObject();
            try {
                jsonPost.put("uid", settings.getUid());
                String eid = settings.getUserInfo("eid");
                // eid is sent as an integer only when present; a non-numeric value throws, and the
                // catch below returns null.
                if (!TextUtils.isEmpty(eid)) {
                    jsonPost.put("eid", Integer.parseInt(eid));
                }
                jsonPost.put("vcode", vcode);
            } catch (Exception e) {
                Log.i("《CouponVerifyTask》", "doInBackground");
                e.printStackTrace();
                return null;
            }

            return HttpUtil
                    .postJSON(
                            "https://www.vendor-host.example/mqscreensec/api/vouchers/entVoucherVerification",
                            jsonPost);
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(CouponVerifyActivity1.this);
            pd.setMessage("验证中...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }

            if (result == null) {
                Toast.makeText(getApplicationContext(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                cvt = null;
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);

                // On success the list reloads from row 1 so the newly verified voucher shows its
                // updated status.
                if ("success".equals(jsonResult.optString("result"))) {
                    products.clear();
                    adapter.notifyDataSetChanged();
                    isRefresh = true;
                    // A pending fetch is cancelled so its result, whose onPostExecute will not
                    // run, cannot be appended to the cleared list.
                    if (pt != null) {
                        pt.cancel(true);
                    }
                    AsyncTaskCompat.executeParallel(pt = new ProductTask());
                    et_verification.setText("");
                    Toast.makeText(getApplicationContext(), "验证成功",
                            Toast.LENGTH_SHORT).show();
                } else if ("isVerification".equals(jsonResult
                        .optString("result"))) {
                    Toast.makeText(getApplicationContext(), "该代金券已验证过",
                            Toast.LENGTH_SHORT).show();
                } else if ("failure".equals(jsonResult.optString("result"))) {
                    Toast.makeText(getApplicationContext(), "验证失败",
                            Toast.LENGTH_SHORT).show();
                } else if ("noVouchers".equals(jsonResult.optString("result"))) {
                    Toast.makeText(getApplicationContext(), "找不到该代金券",
                            Toast.LENGTH_SHORT).show();
                } else if ("noEnterprise".equals(jsonResult.optString("result"))
                        || "noUser".equals(jsonResult.optString("result"))) {
                    Toast.makeText(getApplicationContext(), "账号异常，请重新登录",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Any other result code is shown to the user as the raw response text.
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "网速不给力呀",
                        Toast.LENGTH_SHORT).show();
                Log.i("《CouponVerifyTask》", "onPostExecute");
                e.printStackTrace();
            }

            // Cleared on every path so the user can submit another code.
            cvt = null;
        }
    }

    private class DiscountedDialog extends Dialog implements
            android.view.View.OnClickListener {

        public DiscountedDialog() {
            // Uses the platform dialog theme; the window background is made transparent below so
            // the inflated layout supplies its own look.
            super(CouponVerifyActivity1.this, android.R.style.Theme_Dialog);
            View contentView = View.inflate(getApplicationContext(),
                    R.layout.dialog_discounted_order, null);

            ((TextView) contentView.findViewById(R.id.intro)).setText("确定验证？");

            contentView.findViewById(R.id.btn_exchange_yes).setOnClickListener(
                    this);
            contentView.findViewById(R.id.btn_exchange_no)
                    .setOnClickListener(this);
            setContentView(contentView);

            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            WindowManager.LayoutParams attributes = getWindow()
                    .getAttributes();
            // The dialog width comes from a dimension resource instead of the theme default.
            attributes.width = getResources().getDimensionPixelSize(
                    R.dimen.tips_width);
            getWindow().setAttributes(attributes);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            // Both buttons close the dialog; only the confirm button starts verification, and only
            // if none is already running.
            switch (v.getId()) {
                case R.id.btn_exchange_yes:
                    if (cvt == null) {
                        AsyncTaskCompat.executeParallel(cvt = new CouponVerifyTask());
                    }
                    break;
            }

            dismiss();
        }
    }
}
