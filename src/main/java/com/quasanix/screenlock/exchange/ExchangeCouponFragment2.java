/*
 * Shows a paged list of coupons that the user can narrow with three filter bars for area, type and
 * price, and opens a detail screen when a coupon is tapped. The view is built once, and a
 * background task posts the paging window and the current filter values as JSON, then parses the
 * reply into the coupon list that the adapter draws. Pull to refresh, load more and every filter
 * pick all start that same task, and the task field lets only one request run at a time. The host
 * must supply the filter lists, the device location and the listeners before the filter bars can
 * work.
 */
package com.quasanix.screenlock.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.exchange.ExchangeProductFragment2.OnReloadListener;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterPrice;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterType;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterVicinity;
import com.quasanix.screenlock.exchange.MainExchangeFragment2.FilterVicinity2;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.widget.xlistview.XListView.IXListViewListener;
import com.quasanix.screenlock.adapter.ExchangeFilter1LevelListAdapter;
import com.quasanix.screenlock.adapter.ExchangeFilter2LevelListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object acts as listener for list paging, item taps (coupons and both filter popups) and
 * filter bar clicks, so each callback first works out which view sent the event.
 */
public class ExchangeCouponFragment2 extends Fragment implements IXListViewListener, OnItemClickListener,
        OnClickListener {

    private View parentView;
    private Context context;
    private ProgressDialog pd;
    private XListView xListView;
    private Adapter adapter;
    /**
     * Non-null while a request is running; each path that starts a load checks it first, and
     * onPostExecute clears it, so requests never overlap.
     */
    private CashCouponTask task;
    private ImageLoader loader = ImageLoader.getInstance();
    private List<GeneralGoods> coupons = new ArrayList<GeneralGoods>();
    /**
     * True means the next reply replaces the list from the first item, false means it is appended
     * after the items already shown.
     */
    private boolean isRefresh = true;
    private DisplayMetrics mdm = new DisplayMetrics();

    private View divider;
    private RelativeLayout vicinityRl;
    private TextView vicinityTv;
    private ImageView vicinityIv;
    private RelativeLayout typeRv;
    private TextView typeTv;
    private ImageView typeIv;
    private RelativeLayout priceRv;
    private TextView priceTv;
    private ImageView priceIv;
    private PopupWindow doublePopupWindow;
    private PopupWindow singlePopupWindow;
    private ListView ppwListView;
    private ListView ppwListView1;
    private ListView ppwListView2;
    private TextView emptyText;
    private ExchangeFilter1LevelListAdapter LevelListAdapter;
    private ExchangeFilter1LevelListAdapter LevelListAdapter1;
    private ExchangeFilter2LevelListAdapter LevelListAdapter2;
    private List<FilterVicinity> filterVicinityList = new ArrayList<FilterVicinity>();
    private List<FilterType> filterTypeList = new ArrayList<FilterType>();
    private List<FilterPrice> filterPriceList = new ArrayList<FilterPrice>();
    /**
     * Holds the view id of the filter bar whose popup was opened last; the dismiss listener and
     * onItemClick use it to know which bar and which filter a pick belongs to.
     */
    private int currentPopupWindow;
    /**
     * Indexes of the committed area choice in the first-level and second-level lists; they are
     * re-checked each time the area popup opens.
     */
    private int currentVicinity1;
    private int currentVicinity2;
    /**
     * First-level area row tapped but not yet confirmed by a second-level pick; it becomes
     * currentVicinity1 only when a second-level row is chosen.
     */
    private int tempVicinity;
    private int currentType;
    private int currentPrice;
    /**
     * Request filter values; picking the first entry of a filter resets it to "" for location or
     * -1 for the numbers, and the task posts whatever values are held here.
     */
    private String latitude = "";
    private String longitude = "";
    private String scope = "";
    private int iid = -1;
    private int min = -1;
    private int max = -1;
    private OnReloadListener reloadListener;
    /**
     * Device position from setLocation: null is treated as still locating, "" as a failed fix that
     * needs a new location request.
     */
    private String myLatitude;
    private String myLongitude;
    private CouponReLocationListener mCouponReLocationListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the widgets, adapter, popups and
        // first load are set up only once for this fragment instance.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_exchange, null);
            context = getActivity().getApplicationContext();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mdm);
            divider = parentView.findViewById(R.id.divider);
            vicinityRl = (RelativeLayout) parentView.findViewById(R.id.rl_vicinity);
            vicinityRl.setOnClickListener(this);
            xListView = (XListView) parentView.findViewById(R.id.xListView);
            emptyText = (TextView) parentView.findViewById(R.id.empty_text);
            emptyText.setText("没筛选到合适的代金券");
            vicinityTv = (TextView) parentView.findViewById(R.id.tv_vicinity);
            vicinityIv = (ImageView) parentView.findViewById(R.id.iv_vicinity);
            typeRv = (RelativeLayout) parentView.findViewById(R.id.rl_type);
            typeRv.setOnClickListener(this);
            typeTv = (TextView) parentView.findViewById(R.id.tv_type);
            typeIv = (ImageView) parentView.findViewById(R.id.iv_type);
            priceRv = (RelativeLayout) parentView.findViewById(R.id.rl_price);
            priceRv.setOnClickListener(this);
            priceTv = (TextView) parentView.findViewById(R.id.tv_price);
            priceIv = (ImageView) parentView.findViewById(R.id.iv_price);
            adapter = new Adapter();
            xListView.setAdapter(adapter);
            xListView.setPullRefreshEnable(true);
            xListView.setPullLoadEnable(false);
            xListView.setXListViewListener(this);
            xListView.setOnItemClickListener(this);
            
            // 底部留白，避免ListView最后一项被底部标签栏遮住
            View footer = new FrameLayout(getActivity());
            // Blank footer padding of 98% of the tab bar height, so the last coupon can scroll
            // above the bar; it is added as not selectable.
            int footerHeight = (int)(getActivity().getResources().getDimensionPixelSize(R.dimen.main_tab_height)*0.98f);
            footer.setPadding(0, footerHeight, 0,0);
            xListView.addFooterView(footer,null,false);
            if (task == null) {
                // The progress dialog appears only if the fragment is already visible, but the
                // first load starts either way.
                if (isVisible()) {
                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("列表加载中...");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }
                AsyncTaskCompat.executeParallel(task = new CashCouponTask());
            }
            initPopupWindow();
        }

        return parentView;
    }

    /**
     * 获取convertView和holder
     * 
     * @param convertView
     * @param parent
     * @return
     */
    private ViewHolder createItemView(View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, or inflates a new row and stores a
        // fresh holder on it; the returned holder's convertView is the row to show.
        ViewHolder holder;
        if (convertView == null) {
            View view = View.inflate(context, R.layout.item_exchange_cashcoupon, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.convertView = view;
            holder.siv = (ImageView) view.findViewById(R.id.siv);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.intro = (TextView) view.findViewById(R.id.intro);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    /**
     * 获取每一项的视图
     * 
     * @param coupon
     * @param holder
     */
    @SuppressWarnings("deprecation")
	private void getItemView(GeneralGoods coupon, ViewHolder holder) {
        // Fills one row: the image is loaded asynchronously by the shared ImageLoader, and the
        // price line joins a string resource, the coin count and a unit suffix.
        loader.displayImage(coupon.getSmallPic(), holder.siv);
        holder.title.setText(coupon.getTitle());
        holder.price.setText(getString(R.string.exchange_needCoin) + coupon.getCoin()
                + "个");
        holder.intro.setText(coupon.getIntro());
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        View convertView;
        ImageView siv;
        TextView title;
        TextView price;
        TextView intro;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the shared coupons list directly, so the list must only change on the UI
            // thread and be followed by notifyDataSetChanged.
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public GeneralGoods getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; item clicks use the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = createItemView(convertView, parent);
            getItemView(getItem(position), holder);
            return holder.convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return super.areAllItemsEnabled();
        }
    }

    /**
     * Runs one page request: doInBackground builds the JSON body and posts it, and onPostExecute
     * on the UI thread merges the reply into coupons and clears task.
     */
    private class CashCouponTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... object) {
            JSONObject jsonPost = new JSONObject();
            
            try {
            	int start;
                int end;
                // Asks for a window of ten positions: a refresh sends start 1 and end 10, and a
                // load more after 20 items sends start 21 and end 30.
                if (isRefresh) {
                    start =1;
                    end = start+9;
                } else {
                    int cnt = adapter.getCount();
                    if(cnt==0)
                    	start=1;
                    else
                    	start = cnt+1;
                    end = start+9;
                }
                jsonPost.put("start", start);
                jsonPost.put("end", end);
                jsonPost.put("type", 15);
                jsonPost.put("latitude", latitude);
                jsonPost.put("longitude", longitude);
                jsonPost.put("scope", scope);
                jsonPost.put("iid", iid);
                jsonPost.put("min", min);
                jsonPost.put("max", max);
            } catch (Exception e) {
                Log.i("《CashCouponTask》", "doInBackground");
                e.printStackTrace();
                // A failure while building the body returns null, which onPostExecute handles as a
                // network failure.
                return null;
            }

            return HttpUtil.postJSON("https://www.coupon-server.example/mqscreensec/api/goodSearch/searchGoodsByCondition", jsonPost);
        }

        @Override
        protected void onPostExecute(String result) {
            // Both pull indicators are stopped whatever the outcome, since this task serves both
            // refresh and load more.
            xListView.stopRefresh();
            xListView.stopLoadMore();

            // The dialog is nulled after dismissal so later checks see no dialog.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }

            if (result != null || getActivity() == null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a reply whose "result" is "success" changes the list; any other reply
                    // leaves the items in place, and the empty hint is still updated in finally.
                    if ("success".equals(json.optString("result"))) {
                        JSONArray array = json.optJSONArray("goodsJson");
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old items on screen.
                        if (isRefresh) {
                            coupons.clear();
                        }
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                GeneralGoods coupon = new GeneralGoods();
                                // Each entry fills one GeneralGoods; the server's "vid" becomes
                                // the gid and is the id later passed to the detail screen, and a
                                // missing needCoin shows as 0.
                                JSONObject jsonCoupon = array.getJSONObject(i);
                                coupon.setSmallPic(jsonCoupon.optString("smallPic"));
                                coupon.setTitle(jsonCoupon.optString("enterpriseName"));
                                coupon.setCoin(jsonCoupon.optInt("needCoin", 0));
                                coupon.setIntro(jsonCoupon.optString("title"));
                                coupon.setVochersName(jsonCoupon.optString("vochersName"));
                                coupon.setGid(jsonCoupon.optInt("vid"));
                                coupons.add(coupon);
                            }
                            // A page of fewer than ten items is taken as the last one and turns
                            // load more off; a full page of ten keeps it on.
                            if (array.length() < 10) {
                                xListView.setPullLoadEnable(false);
                                }
                            else {
                                xListView.setPullLoadEnable(true);
                            }
                        }
                        else {
                            // An empty page on load more means the end was reached; on refresh the
                            // empty hint from judgeEmpty shows instead of a toast.
                            if (!isRefresh && getActivity() != null) {
                                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                            xListView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Parse errors, including a malformed body, show the same network toast as a
                    // null reply.
                    Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
                    Log.i("《CashCouponTask》", "onPostExecute");
                    e.printStackTrace();
                } finally {
                    judgeEmpty();
                    // Clearing task here, after success or error, is what lets the next refresh,
                    // load more or filter pick start a request.
                    task = null;
                }
            }
            else {
                judgeEmpty();
                Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
                task = null;
            }
        }
    }

    /**
     * 判断适配器是否为空，适配器中有数据时，显示ListView；否则显示“没数据”
     */
    private void judgeEmpty() {
        // Toggles the "nothing matched" text from the coupons list size, not the adapter count, so
        // the footer view does not count.
        if (coupons.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a running task is dropped and its indicator stopped at once, since the
        // running task will not clear the list for it.
        if (task == null) {
            isRefresh = true;
            AsyncTaskCompat.executeParallel(task = new CashCouponTask());
        }
        else {
            xListView.stopRefresh();
        }
        // The refresh time label is updated even when the refresh was dropped.
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    @Override
    public void onLoadMore() {
        // The isRefresh flag is set only when a task is started, so a running task keeps the
        // value it was started with.
        if (task == null) {
            isRefresh = false;
            AsyncTaskCompat.executeParallel(task = new CashCouponTask());
        }
        else {
            xListView.stopLoadMore();
        }
    }

    /**
     * 初始化Popup Window，包括筛选列表
     */
    @SuppressWarnings("deprecation")
    private void initPopupWindow() {
        // 创建附近Popup Window
        View doubleView = getActivity().getLayoutInflater().inflate(
                R.layout.ppw_exchange_double_filter, null);
        // Taps on the gray area outside the lists reach onClick as R.id.parent and close the
        // popups.
        doubleView.findViewById(R.id.parent).setOnClickListener(this);
        ppwListView1 = (ListView) doubleView.findViewById(R.id.listView1);
        LevelListAdapter1 = new ExchangeFilter1LevelListAdapter(context);
        ppwListView1.setAdapter(LevelListAdapter1);
        ppwListView1.setOnItemClickListener(this);
        ppwListView2 = (ListView) doubleView.findViewById(R.id.listView2);
        LevelListAdapter2 = new ExchangeFilter2LevelListAdapter(context);
        ppwListView2.setAdapter(LevelListAdapter2);
        ppwListView2.setOnItemClickListener(this);
        doublePopupWindow = new PopupWindow(doubleView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // 点击Popup窗口外可关闭窗口，设置点击事件为OK必须使用 setBackgroudDrawable
        doublePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background together with focus lets a tap outside the popup close it.
        doublePopupWindow.setFocusable(true);
        doublePopupWindow.setAnimationStyle(0);
        // 通过反射关闭PopupWindow的触摸模态
        try {
            // setTouchModal is a hidden PopupWindow method reached by reflection; if it cannot be
            // found or called, the error is printed and the popup keeps its default touch
            // handling.
            Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal",
                    boolean.class);
            setTouchModal.setAccessible(true);
            setTouchModal.invoke(doublePopupWindow, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // 创建Popup Window
        View singleView = getActivity().getLayoutInflater().inflate(
                R.layout.ppw_exchange_single_filter, null);
        singleView.findViewById(R.id.parent).setOnClickListener(this);
        ppwListView = (ListView) singleView.findViewById(R.id.listView);
        LevelListAdapter = new ExchangeFilter1LevelListAdapter(context);
        ppwListView.setAdapter(LevelListAdapter);
        ppwListView.setOnItemClickListener(this);
        // The single list is half the screen wide; onClick then moves it with setTranslationX
        // under the bar that opened it.
        LayoutParams params = ppwListView.getLayoutParams();
        params.width = mdm.widthPixels / 2;
        singlePopupWindow = new PopupWindow(singleView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // 点击Popup窗口外可关闭窗口，设置点击事件为OK必须使用 setBackgroudDrawable
        singlePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        singlePopupWindow.setFocusable(true);
        singlePopupWindow.setAnimationStyle(0);
        // 通过反射关闭PopupWindow的触摸模态
        try {
            Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal",
                    boolean.class);
            setTouchModal.setAccessible(true);
            setTouchModal.invoke(singlePopupWindow, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // 两个PopupWindow的OnDismissListener
        OnDismissListener onDismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (currentPopupWindow) {
                    case R.id.rl_vicinity:
                        vicinityTv.setTextColor(0xff666666);
                        vicinityIv.setImageResource(R.drawable.ic_filter_arrow_normal);
                        break;
                    case R.id.rl_type:
                        typeTv.setTextColor(0xff666666);
                        typeIv.setImageResource(R.drawable.ic_filter_arrow_normal);
                        break;
                    case R.id.rl_price:
                        priceTv.setTextColor(0xff666666);
                        priceIv.setImageResource(R.drawable.ic_filter_arrow_normal);
                        break;

                    default:
                        break;
                }
            }
        };
        doublePopupWindow.setOnDismissListener(onDismissListener);
        singlePopupWindow.setOnDismissListener(onDismissListener);
    }

    @Override
    public void onClick(View v) {
        if (filterVicinityList == null || filterTypeList == null || filterPriceList == null) {
            Toast.makeText(context, "列表加载中，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (filterVicinityList.size() == 0 || filterTypeList.size() == 0
                || filterPriceList.size() == 0) {
            if (reloadListener != null) {
                reloadListener.onReload();
            }
            Toast.makeText(context, "列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.rl_vicinity:
                // 如果类别筛选的PopupWindow正在显示，隐藏之
                if (singlePopupWindow.isShowing()) {
                    singlePopupWindow.dismiss();
                }
                // 附近筛选的PopupWindow正在显示，则隐藏；没显示则显示
                if (doublePopupWindow.isShowing()) {
                    doublePopupWindow.dismiss();
                }
                else {
                    vicinityTv.setTextColor(0xffff3333);
                    vicinityIv.setImageResource(R.drawable.ic_filter_arrow_checked);
                    // The area popup reopens with the committed first-level row checked and that
                    // row's second-level list showing the committed second-level choice.
                    LevelListAdapter1.setData(filterVicinityList, currentVicinity1);
                    LevelListAdapter2.setData(
                            filterVicinityList.get(currentVicinity1).filterVicinity2List,
                            currentVicinity2);
                    doublePopupWindow.showAsDropDown(divider);
                    currentPopupWindow = id;
                }
                break;
            case R.id.rl_type:
                // 如果附近筛选的PopupWindow正在显示，隐藏之
                if (doublePopupWindow.isShowing()) {
                    doublePopupWindow.dismiss();
                }
                // 如果当期PopupWindow正在显示，则隐藏；没显示则显示
                if (!singlePopupWindow.isShowing() || currentPopupWindow != id) {
                    if (singlePopupWindow.isShowing()) {
                        singlePopupWindow.dismiss();
                    }
                    typeTv.setTextColor(0xffff3333);
                    typeIv.setImageResource(R.drawable.ic_filter_arrow_checked);
                    // On a 1080 px wide screen the list is 540 px wide and moved 270 px, which
                    // centers it under the type bar; price moves it 540 px, into the right half.
                    ppwListView.setTranslationX(mdm.widthPixels / 4);
                    LevelListAdapter.setData(filterTypeList, currentType);
                    singlePopupWindow.showAsDropDown(divider);
                    currentPopupWindow = id;
                }
                else {
                    singlePopupWindow.dismiss();
                }
                break;
            case R.id.rl_price:
                // 如果附近筛选的PopupWindow正在显示，隐藏之
                if (doublePopupWindow.isShowing()) {
                    doublePopupWindow.dismiss();
                }
                // 如果当期PopupWindow正在显示，则隐藏；没显示则显示
                if (!singlePopupWindow.isShowing() || currentPopupWindow != id) {
                    if (singlePopupWindow.isShowing()) {
                        singlePopupWindow.dismiss();
                    }
                    priceTv.setTextColor(0xffff3333);
                    priceIv.setImageResource(R.drawable.ic_filter_arrow_checked);
                    LevelListAdapter.setData(filterPriceList, currentPrice);
                    ppwListView.setTranslationX(mdm.widthPixels / 2);
                    singlePopupWindow.showAsDropDown(divider);
                    currentPopupWindow = id;
                }
                else {
                    singlePopupWindow.dismiss();
                }
                break;
            case R.id.parent:// 灰色区域
                if (doublePopupWindow.isShowing()) {
                    doublePopupWindow.dismiss();
                }
                if (singlePopupWindow.isShowing()) {
                    singlePopupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.xListView) {
        	// Position 0 is skipped and position minus one indexes coupons, since the list's first
        	// row is taken as a header row.
        	if(position > 0){
	            Intent intent = new Intent(context, CouponDetailActivity2.class);
	            intent.putExtra("vid", adapter.getItem(position-1).getGid());
	            intent.putExtra("title", adapter.getItem(position-1).getIntro());
	            intent.putExtra("store",true);
	            startActivity(intent);
        	}
        }
        else {
            switch (currentPopupWindow) {
                case R.id.rl_vicinity:
                    if (parent.getId() == R.id.listView1) {
                        LevelListAdapter1.setCheckedPosition(position);
                        LevelListAdapter1.notifyDataSetChanged();

                        // The second-level check is kept only when the first-level row tapped is
                        // the committed one; another row shows its sub-list unchecked.
                        if (position == currentVicinity1) {
                            LevelListAdapter2.setData(
                                    filterVicinityList.get(position).filterVicinity2List, currentVicinity2);
                        }
                        else {
                            LevelListAdapter2.setData(
                                    filterVicinityList.get(position).filterVicinity2List, -1);
                        }
                        LevelListAdapter2.notifyDataSetChanged();
                        // Tapping a first-level row only previews it; nothing changes in the
                        // request until a second-level row is picked.
                        tempVicinity = position;
                    }
                    else {
                        doublePopupWindow.dismiss();

                        // 刷新
                        FilterVicinity2 entry = filterVicinityList.get(tempVicinity).filterVicinity2List
                                .get(position);
                        // In the first area group the first entry clears the location filter, and
                        // the other entries use the device position with the entry's scope.
                        if (tempVicinity == 0) {
                            if (position == 0) {// 全城
                                latitude = "";
                                longitude = "";
                                scope = "";
                            }
                            else {// 附近
                                // These early returns leave the popup closed with the filter
                                // values and checked rows unchanged, and no reload starts.
                                if (myLatitude == null || myLongitude == null) {// 定位未成功
                                    Toast.makeText(getActivity().getApplicationContext(), "定位中，请稍后重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else if("".equals(myLatitude)||"".equals(myLongitude)){//定位中断，请求重新定位
                                	if(mCouponReLocationListener!=null){
                                		// A location that came back empty asks the host to locate
                                		// again through the listener, when one is set.
                                		mCouponReLocationListener.onCouponReLocation();
                                	}
                                	Toast.makeText(getActivity().getApplicationContext(), "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                	return;
                                }
                                latitude = myLatitude;
                                longitude = myLongitude;
                                scope = entry.scope;
                            }
                        }
                        else {// 其它
                            // Entries of other groups carry their own coordinates and scope.
                            latitude = entry.latitude;
                            longitude = entry.longitude;
                            scope = entry.scope;
                        }
                        // The area choice is committed only after a usable location is known, so
                        // the next time the popup opens it checks the right rows.
                        currentVicinity1 = tempVicinity;
                        currentVicinity2 = position;
                        TextView item = (TextView) view.findViewById(R.id.text);
                        // The bar label copies the text of the tapped row.
                        vicinityTv.setText(item.getText());
                    }
                    break;
                case R.id.rl_type:
                    currentType = position;
                    TextView item = (TextView) view;
                    typeTv.setText(item.getText());
                    singlePopupWindow.dismiss();

                    // 刷新 iid
                    FilterType entry = filterTypeList.get(currentType);
                    // The first type entry means no type filter and sends iid -1.
                    if (currentType == 0) {// 全部
                        iid = -1;
                    }
                    else {
                        iid = entry.iid;
                    }
                    break;
                case R.id.rl_price:
                    currentPrice = position;
                    TextView item1 = (TextView) view;
                    priceTv.setText(item1.getText());
                    singlePopupWindow.dismiss();

                    // 刷新 max，min
                    FilterPrice entry1 = filterPriceList.get(currentPrice);
                    // The first price entry means no price limit and sends -1 for both min and
                    // max.
                    if (currentPrice == 0) {// 不限
                        min = -1;
                        max = -1;
                    }
                    else {
                        min = entry1.min;
                        max = entry1.max;
                    }
                    break;
            }
            // 刷新列表
            if (task == null) {
                isRefresh = true;

                pd = new ProgressDialog(getActivity());
                pd.setMessage("列表加载中...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                AsyncTaskCompat.executeParallel(task = new CashCouponTask());
            }
        }
    }

    /**
     * The lists are held by reference, not copied; the popups read them only when a bar is
     * clicked.
     */
    public void setFilterList(List<FilterVicinity> filterVicinityList,
            List<FilterType> filterTypeList, List<FilterPrice> filterPriceList) {
        this.filterVicinityList = filterVicinityList;
        this.filterTypeList = filterTypeList;
        this.filterPriceList = filterPriceList;
    }

    /**
     * Stores the device position read by the first area group; null and "" are handled as locating
     * and failed.
     */
    public void setLocation(String latitude, String longitude) {
        this.myLatitude = latitude;
        this.myLongitude = longitude;
    }

    /**
     * 隐藏PopupWindow
     */
    public void dismissPopupWindow() {
        if (doublePopupWindow != null && doublePopupWindow.isShowing()) {
            doublePopupWindow.dismiss();
        }
        if (singlePopupWindow != null && singlePopupWindow.isShowing()) {
            singlePopupWindow.dismiss();
        }
    }
    
    /**
     * 附近重定位
     * @param mCouponReLocationListener
     */
    public void setCouponReLocationListener(CouponReLocationListener mCouponReLocationListener) {
        this.mCouponReLocationListener = mCouponReLocationListener;
    }
    
    /**
     * Callback to the host to start a new location request.
     */
    public interface CouponReLocationListener {
        public void onCouponReLocation();
    }
    
    /**
     * Called from onClick when a filter list is empty, so the host can fetch the filter lists
     * again.
     */
    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }
}
