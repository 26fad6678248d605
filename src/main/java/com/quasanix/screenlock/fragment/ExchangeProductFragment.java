/*
 * Shows a paged list of exchangeable goods under a bar of three filter tabs (area, type and
 * price), and opens a goods detail screen when a row is tapped. The hosting ExchangeListActivity
 * must pass in the filter rows through setExchangeFilterList and the device position through
 * setLocation; until the filter rows arrive, tapping a tab only shows a toast. Area uses a
 * two-column popup, while type and price share one half-width single-column popup. Picking a row
 * copies its values into the request fields, and loadGoodsList sends them with a fresh first page.
 * Pull to refresh and load more call the same loader, which keeps start and end as the row range
 * of the last page asked for.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.activity.ExchangeListActivity;
import com.quasanix.screenlock.activity.LocalGoodsDetailActivity;
import com.quasanix.screenlock.adapter.ExchangeFilter1LevelListAdapter;
import com.quasanix.screenlock.adapter.ExchangeFilter2LevelListAdapter;
import com.quasanix.screenlock.adapter.ExchangeListAdapter;
import com.quasanix.screenlock.bean.ExchangeFilterList;
import com.quasanix.screenlock.bean.ExchangeGoodsList;
import com.quasanix.screenlock.bean.Goods;
import com.quasanix.screenlock.bean.PriceFilterList;
import com.quasanix.screenlock.bean.TypeFilterList;
import com.quasanix.screenlock.bean.Vicinity1FilterList;
import com.quasanix.screenlock.bean.Vicinity2FilterList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the tabs and popup backgrounds, item listener for the goods list
 * and all three popup lists, and refresh listener for the goods list, so each handler tells its
 * sources apart by view id.
 */
public class ExchangeProductFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private View mDivider;
    private RelativeLayout mVicinityRl;
    private TextView mVicinityTv;
    private ImageView mVicinityIv;
    private RelativeLayout mTypeRv;
    private TextView mTypeTv;
    private ImageView mTypeIv;
    private RelativeLayout mPriceRv;
    private TextView mPriceTv;
    private ImageView mPriceIv;

    private PopupWindow mDoublePopupWindow;
    private ListView mPpwListView1;
    private ListView mPpwListView2;
    private ExchangeFilter1LevelListAdapter mLevelListAdapter1;
    private ExchangeFilter2LevelListAdapter mLevelListAdapter2;

    private PopupWindow mSinglePopupWindow;
    private ListView mPpwListView;
    private ExchangeFilter1LevelListAdapter mLevelListAdapter;

    private XListView mXListView;
    private ExchangeListAdapter mExchangeListAdapter;
    private ProgressDialog pd;

    /**
     * View id of the tab (rl_vicinity, rl_type or rl_price) whose popup was opened last. It is set
     * after showing and still read after dismissal: the dismiss listener uses it to grey that tab,
     * and onItemClick uses it to know which filter a popup row belongs to. It starts at 0, which
     * matches no case.
     */
    private int currentPopupWindow;
    /**
     * First-level area row picked in the popup but not yet confirmed. It is copied to
     * currentVicinity1 only when a second-level row is applied.
     */
    private int tempVicinity;
    /**
     * Confirmed row indexes in the area first level, area second level, type list and price list.
     * All start at 0, so the first row of each list shows as checked before anything is picked.
     */
    private int currentVicinity1;
    private int currentVicinity2;
    private int currentType;
    private int currentPrice;

    private List<Vicinity1FilterList> mVicinity1FilterList = new ArrayList<Vicinity1FilterList>();
    private List<TypeFilterList> mTypeFilterList = new ArrayList<TypeFilterList>();
    private List<PriceFilterList> mPriceFilterList = new ArrayList<PriceFilterList>();
    private List<Goods> mGoodsList = new ArrayList<Goods>();

    /**
     * Device coordinates from setLocation. They are null until it is first called, and onItemClick
     * reads an empty string as a failed location.
     */
    private String myLatitude;
    private String myLongitude;
    /**
     * Request parameters sent by loadGoodsList; the empty strings and -1 values are sent until the
     * user picks an area, type or price row.
     */
    private String latitude = "";
    private String longitude = "";
    private String scope = "";
    private int iid = -1;
    private int min = -1;
    private int max = -1;
    /**
     * Inclusive row range of the last page requested, ten rows per page counted from 1, e.g. 1 to
     * 10, then 11 to 20.
     */
    private int start;
    private int end;

    /**
     * Set by setExchangeFilterList and cleared by onClick when a filter list is null; the tabs
     * refuse to open while it is false.
     */
    private boolean isHasFilter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept in mParentView, so a later onCreateView returns the cached
        // view and neither the widgets nor the first load are set up again.
        if (mParentView == null) {
            mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
            initView();
        }

        return mParentView;
    }

    /**
     * 加载界面
     */
    private void initView() {

        mDivider = mParentView.findViewById(R.id.divider);
        mVicinityRl = (RelativeLayout) mParentView.findViewById(R.id.rl_vicinity);
        mVicinityTv = (TextView) mParentView.findViewById(R.id.tv_vicinity);
        mVicinityIv = (ImageView) mParentView.findViewById(R.id.iv_vicinity);
        mTypeRv = (RelativeLayout) mParentView.findViewById(R.id.rl_type);
        mTypeTv = (TextView) mParentView.findViewById(R.id.tv_type);
        mTypeIv = (ImageView) mParentView.findViewById(R.id.iv_type);
        mPriceRv = (RelativeLayout) mParentView.findViewById(R.id.rl_price);
        mPriceTv = (TextView) mParentView.findViewById(R.id.tv_price);
        mPriceIv = (ImageView) mParentView.findViewById(R.id.iv_price);
        mXListView = (XListView) mParentView.findViewById(R.id.xListView);
        // The same type code, 16, is sent with the list request and with the detail Intent.
        mExchangeListAdapter = new ExchangeListAdapter(context, mGoodsList, ExchangeListAdapter.EXCHANGE_PRODUCT);
        mXListView.setAdapter(mExchangeListAdapter);
        // Load more stays off until a full page of ten rows comes back.
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);

        mVicinityRl.setOnClickListener(this);
        mTypeRv.setOnClickListener(this);
        mPriceRv.setOnClickListener(this);

        //初始化筛选窗口
        initPopupWindow();

        //加载商品列表
        pd = new ProgressDialog(activity);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // The dialog is shown only while the activity is not finishing; loadGoodsList dismisses it
        // on both success and failure.
        if (!activity.isFinishing()) {
            pd.show();
        }
        loadGoodsList(true);
    }

    /**
     * 加载商品列表
     */
    private void loadGoodsList(final boolean isRefresh) {

        // A refresh asks for rows 1 to 10; a load more asks for the ten rows after the last range,
        // e.g. after 11 to 20 it asks for 21 to 30. end is advanced before the reply arrives, and
        // onFailure steps it back.
        if (isRefresh) {
            start = 1;
            end = 10;
        } else {
            start = end + 1;
            end = start + 9;
        }

        serverImpl.getExchangeGoodsList(16, latitude, longitude, scope, iid, min, max, start, end, new ServerCallbackListener<ExchangeGoodsList>() {
            @Override
            public void onSuccess(ExchangeGoodsList data) {

                // A page shorter than ten rows is taken as the last one, so load more is turned
                // off. A full page turns it on even if no rows remain; the next load more then
                // returns a short page and turns it off.
                if (data.getGoodsJson().size() < 10) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                // Old rows are cleared only when a refresh succeeds, so a failed refresh leaves
                // the current list on screen.
                if (isRefresh) {
                    mGoodsList.clear();
                    mXListView.smoothScrollToPosition(0);
                }
                mGoodsList.addAll(data.getGoodsJson());
                mExchangeListAdapter.notifyDataSetChanged();
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                pd.dismiss();
            }

            @Override
            public void onFailure(String message) {
                // Rolls end back so the next load more asks for the same range again, e.g. a
                // failed request for 11 to 20 sets end to 10 and the retry asks for 11 to 20.
                // start is left alone because the next call recomputes it from end.
                if (!isRefresh) {
                    end = start - 1;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                pd.dismiss();
            }
        });
    }

    /**
     * 初始化筛选窗口
     */
    @SuppressWarnings("deprecation")
    private void initPopupWindow() {

        // Two-column area popup. Its root view with id parent fills the space below the anchor,
        // and a tap on it reaches onClick, which closes any open popup.
        View ppwDoubleFilter = activity.getLayoutInflater().inflate(R.layout.ppw_exchange_double_filter, null);
        ppwDoubleFilter.findViewById(R.id.parent).setOnClickListener(this);
        mPpwListView1 = (ListView) ppwDoubleFilter.findViewById(R.id.listView1);
        mLevelListAdapter1 = new ExchangeFilter1LevelListAdapter(context);
        mPpwListView1.setAdapter(mLevelListAdapter1);
        mPpwListView1.setOnItemClickListener(this);
        mPpwListView2 = (ListView) ppwDoubleFilter.findViewById(R.id.listView2);
        mLevelListAdapter2 = new ExchangeFilter2LevelListAdapter(context);
        mPpwListView2.setAdapter(mLevelListAdapter2);
        mPpwListView2.setOnItemClickListener(this);
        // Full-screen size with a transparent background, so the screen outside the lists shows
        // through and taps there still land on the parent view.
        mDoublePopupWindow = new PopupWindow(ppwDoubleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDoublePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDoublePopupWindow.setFocusable(true);
        mDoublePopupWindow.setAnimationStyle(0);
        // Calls the hidden PopupWindow method setTouchModal(false) through reflection. If the
        // lookup or the call throws, the stack trace is printed and the window keeps its default
        // touch handling.
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(mDoublePopupWindow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //筛选窗口
        View ppwSingleFilter = activity.getLayoutInflater().inflate(R.layout.ppw_exchange_single_filter, null);
        ppwSingleFilter.findViewById(R.id.parent).setOnClickListener(this);
        mPpwListView = (ListView) ppwSingleFilter.findViewById(R.id.listView);
        mLevelListAdapter = new ExchangeFilter1LevelListAdapter(context);
        mPpwListView.setAdapter(mLevelListAdapter);
        mPpwListView.setOnItemClickListener(this);
        // The single list is half the screen wide; onClick shifts it sideways with a translation,
        // so one popup serves both the type and the price tab.
        mPpwListView.getLayoutParams().width = application.getDisplayMetrics().widthPixels / 2;
        mSinglePopupWindow = new PopupWindow(ppwSingleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSinglePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSinglePopupWindow.setFocusable(true);
        mSinglePopupWindow.setAnimationStyle(0);
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(mSinglePopupWindow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //dismiss监听
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (currentPopupWindow) {
                    case R.id.rl_vicinity: {
                        mVicinityTv.setTextColor(0xff666666);
                        mVicinityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                    }
                    break;

                    case R.id.rl_type: {
                        mTypeTv.setTextColor(0xff666666);
                        mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                    }
                    break;

                    case R.id.rl_price: {
                        mPriceTv.setTextColor(0xff666666);
                        mPriceIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                    }
                    break;
                }
            }
        };
        mDoublePopupWindow.setOnDismissListener(dismissListener);
        mSinglePopupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Takes longitude first, then latitude, and only stores them; nothing is reloaded. They are
     * used when a first-group area row other than its first row is confirmed.
     */
    public void setLocation(String longitude, String latitude) {
        myLongitude = longitude;
        myLatitude = latitude;
    }

    /**
     * 设置筛选列表
     */
    public void setExchangeFilterList(ExchangeFilterList list) {
        // A null argument keeps the earlier lists but still marks the filters as present. The
        // getters may hand back null lists, which onClick checks for.
        if (list != null) {
            mVicinity1FilterList = list.getAtListJson();
            mTypeFilterList = list.getInListJson();
            mPriceFilterList = list.getCitListJson();
        }
        isHasFilter = true;
    }

    /**
     * 关闭筛选窗口
     */
    public void dismissPopupWindow() {
        // The null checks allow calls before initView has built the popups.
        if (mDoublePopupWindow != null && mDoublePopupWindow.isShowing()) {
            mDoublePopupWindow.dismiss();
        }
        if (mSinglePopupWindow != null && mSinglePopupWindow.isShowing()) {
            mSinglePopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // These guards run before any tab or background tap is handled. With no filter data yet,
        // only a toast is shown. If a list is null, the flag is cleared and ExchangeListActivity
        // is asked to fetch the filter lists again.
        if (!isHasFilter) {
            Toast.makeText(context, "列表加载中，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mVicinity1FilterList == null || mTypeFilterList == null || mPriceFilterList == null) {
            Toast.makeText(context, "列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            isHasFilter = false;
            ((ExchangeListActivity)activity).loadExchangeFilterList();
            return;
        }

        switch (v.getId()) {
            case R.id.rl_vicinity: {
                // The area tab closes the single popup and toggles the area popup: an open one is
                // closed, and a closed one is filled from the confirmed indexes and shown under
                // the divider.
                if (mSinglePopupWindow.isShowing()) {
                    mSinglePopupWindow.dismiss();
                }
                if (mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                } else {
                    mVicinityTv.setTextColor(0xffff3333);
                    mVicinityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);

                    //一级菜单列表
                    mLevelListAdapter1.setData(mVicinity1FilterList, currentVicinity1);
                    //二级菜单列表
                    mLevelListAdapter2.setData(mVicinity1FilterList.get(currentVicinity1).getSecondMenu(), currentVicinity2);

                    // Resets the pending first-level pick, so a group chosen but not confirmed in
                    // an earlier opening is dropped.
                    tempVicinity = currentVicinity1;
                    mDoublePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = R.id.rl_vicinity;
                }
            }
            break;

            case R.id.rl_type: {
                if(mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                }
                // A second tap on the same tab closes its popup. If the popup is showing the other
                // single-list filter, it is closed first, and the dismiss listener greys that tab
                // while currentPopupWindow still names it. The popup then reopens with this tab's
                // rows.
                if (mSinglePopupWindow.isShowing() && currentPopupWindow == R.id.rl_type) {
                    mSinglePopupWindow.dismiss();
                } else {
                    if (mSinglePopupWindow.isShowing()){
                        mSinglePopupWindow.dismiss();
                    }
                    mTypeTv.setTextColor(0xffff3333);
                    mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
                    // Shifts the half-width list by a quarter of the screen, e.g. on a 1080-pixel
                    // screen a 540-pixel list spans x 270 to 810, under the middle tab.
                    mPpwListView.setTranslationX(application.getDisplayMetrics().widthPixels / 4);
                    mLevelListAdapter.setData(mTypeFilterList, currentType);
                    mSinglePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = R.id.rl_type;
                }
            }
            break;

            case R.id.rl_price: {
                if(mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                }
                if (mSinglePopupWindow.isShowing() && currentPopupWindow == R.id.rl_price) {
                    mSinglePopupWindow.dismiss();
                } else {
                    if (mSinglePopupWindow.isShowing()){
                        mSinglePopupWindow.dismiss();
                    }
                    mPriceTv.setTextColor(0xffff3333);
                    mPriceIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
                    mLevelListAdapter.setData(mPriceFilterList, currentPrice);
                    // Shifts the list by half the screen, e.g. x 540 to 1080 on a 1080-pixel
                    // screen, under the right tab.
                    mPpwListView.setTranslationX(application.getDisplayMetrics().widthPixels / 2);
                    mSinglePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = R.id.rl_price;
                }
            }
            break;

            // A tap on the background of either popup closes whichever is showing.
            case R.id.parent: {
                if (mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                }
                if (mSinglePopupWindow.isShowing()){
                    mSinglePopupWindow.dismiss();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // For goods list taps, position 0 is ignored and position n maps to mGoodsList index n-1,
        // e.g. position 3 opens the item at index 2. Taps on popup lists fall through to the
        // switch below.
        if (parent.getId() == R.id.xListView) {
            if (position > 0) {
                Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
                intent.putExtra("type", 16);
                intent.putExtra("id", mGoodsList.get(position - 1).getPid());
                intent.putExtra("eid", mGoodsList.get(position - 1).getEid());
                intent.putExtra("isCanShop", true);
                startActivity(intent);
            }
            return;
        }

        // currentPopupWindow tells which filter a popup row belongs to, because type and price
        // share mPpwListView.
        switch (currentPopupWindow) {

            case R.id.rl_vicinity: {
                // A first-level tap only moves the check and swaps the second column; nothing is
                // confirmed or loaded until a second-level row is tapped.
                if (parent.getId() == R.id.listView1) {
                    mLevelListAdapter1.setCheckedPosition(position);
                    mLevelListAdapter1.notifyDataSetChanged();
                    //二级列表
                    if (position == currentVicinity1) {
                        mLevelListAdapter2.setData(mVicinity1FilterList.get(position).getSecondMenu(), currentVicinity2);
                    } else {
                        mLevelListAdapter2.setData(mVicinity1FilterList.get(position).getSecondMenu(), -1);
                    }
                    mLevelListAdapter2.notifyDataSetChanged();
                    tempVicinity = position;
                } else {
                    Vicinity2FilterList vicinity2FilterList = mVicinity1FilterList.get(tempVicinity).getSecondMenu().get(position);
                    // Coordinates come from the chosen row unless the first group is selected and
                    // the chosen row is not its first. In that case the device location is used.
                    if (tempVicinity != 0 || position == 0) {
                        latitude = vicinity2FilterList.getLatitude();
                        longitude = vicinity2FilterList.getLongitude();
                    } else {
                        // An empty device coordinate is treated as a failed location: the activity
                        // is asked to locate again, and the popup closes without changing any
                        // filter.
                        if ("".equals(myLatitude) || "".equals(myLongitude)) {
                            Toast.makeText(context, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            ((ExchangeListActivity)activity).location();
                            mDoublePopupWindow.dismiss();
                            return;
                        }
                        // Reached with null coordinates, meaning setLocation has not been called
                        // yet; the popup closes without changing filters.
                        if(TextUtils.isEmpty(myLatitude) || TextUtils.isEmpty(myLongitude)){
                            Toast.makeText(context, "定位中，请稍后重试", Toast.LENGTH_SHORT).show();
                            mDoublePopupWindow.dismiss();
                            return;
                        }
                        latitude = myLatitude;
                        longitude = myLongitude;
                    }
                    // The pending group becomes the confirmed one only here, together with the
                    // second-level row and its scope.
                    currentVicinity1 = tempVicinity;
                    currentVicinity2 = position;
                    scope = vicinity2FilterList.getScope();
                    if (!activity.isFinishing()) {
                        pd.show();
                    }
                    loadGoodsList(true);
                    // Area rows hold their label in a child view with id text, while type and
                    // price rows are cast directly to TextView.
                    mVicinityTv.setText(((TextView)view.findViewById(R.id.text)).getText());
                    mDoublePopupWindow.dismiss();
                }
            }
            break;

            case R.id.rl_type: {
                // Stores the picked row and its iid, reloads the first page, and then shows the
                // row's text on the tab.
                currentType = position;
                iid = mTypeFilterList.get(position).getIid();
                loadGoodsList(true);
                if (!activity.isFinishing()) {
                    pd.show();
                }
                mTypeTv.setText(((TextView)view).getText());
                mSinglePopupWindow.dismiss();
            }
            break;

            case R.id.rl_price: {
                // min and max come from the picked price row and are sent with the reload.
                currentPrice = position;
                min = mPriceFilterList.get(position).getMin();
                max = mPriceFilterList.get(position).getMax();
                loadGoodsList(true);
                if (!activity.isFinishing()) {
                    pd.show();
                }
                mPriceTv.setText(((TextView)view).getText());
                mSinglePopupWindow.dismiss();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads from row 1 with the current filters.
        loadGoodsList(true);
    }

    @Override
    public void onLoadMore() {
        loadGoodsList(false);
    }
}
