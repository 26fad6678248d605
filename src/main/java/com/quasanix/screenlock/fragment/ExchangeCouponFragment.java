/*
 * Shows a pageable list of exchange goods under a bar of three filters: a two-level vicinity menu,
 * a type menu and a price menu. The list reloads from the server whenever a filter row is picked.
 * The host activity supplies filter data through setExchangeFilterList and the device position
 * through setLocation; until filter data arrives, taps on the bar only show a toast. Picking a row
 * writes the request fields (latitude, longitude, scope, iid, min, max), and loadGoodsList(true)
 * then restarts paging from the first page. Two popup windows are built once and reused, and
 * currentPopupWindow records which bar item opened the last one, so item clicks and dismissal go
 * to that filter.
 */
package com.quasanix.screenlock.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
 * Serves as the click listener for the filter bar and popup backgrounds, the item listener for the
 * goods list and all three popup lists, and the pull listener for the goods list, telling the
 * sources apart by view id.
 */
public class ExchangeCouponFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    // 视图
    private View mDivider;
    private RelativeLayout mVicinityRl, mTypeRv, mPriceRv;
    private TextView mVicinityTv, mTypeTv, mPriceTv;
    private ImageView mVicinityIv, mTypeIv, mPriceIv;
    private XListView mXListView;

    // PopupWindow
    private PopupWindow mDoublePopupWindow, mSinglePopupWindow;
    private ListView mPpwListView, mPpwListView1, mPpwListView2;
    private ExchangeFilter1LevelListAdapter mLevelListAdapter, mLevelListAdapter1;
    private ExchangeFilter2LevelListAdapter mLevelListAdapter2;

    private List<TypeFilterList> mTypeFilterList;
    private List<PriceFilterList> mPriceFilterList;

    private List<Vicinity1FilterList> mVicinity1FilterList;

    private List<Goods> mGoodsList = new ArrayList<>();

    private ExchangeListAdapter mExchangeListAdapter;

    /**
     * currentPopupWindow holds the view id of the bar item whose popup opened last. tempVicinity
     * is the first-level vicinity row being browsed, which can differ from currentVicinity1 until
     * a second-level row is applied.
     */
    private int currentPopupWindow, tempVicinity;
    /**
     * Indexes of the applied rows. They start at 0, so a popup opened before any pick highlights
     * its top row.
     */
    private int currentVicinity1, currentVicinity2, currentType, currentPrice;
    private int start, end; // 请求参数
    private String latitude = "", longitude = "", scope = ""; // 附近
    /**
     * Sent with every request; they stay -1 until a type row sets iid or a price row sets min and
     * max.
     */
    private int iid = -1, min = -1, max = -1;

    private ProgressDialog pd;
    /**
     * Set by setExchangeFilterList and cleared by onClick when a filter list is null, so the
     * following bar tap reports loading until the host delivers data again.
     */
    private boolean isHasFilter = false;

    /**
     * Device position from setLocation; onItemClick copies it into the request only for a
     * non-first second-level row under first-level row 0.
     */
    private String myLongitude;
    private String myLatitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Once mParentView is set, later calls return it as is, so initView, the popups and the
        // first load do not run again for this fragment instance.
        if (null == mParentView) {
            mParentView = inflater.inflate(R.layout.fragment_exchange_filter, null);
            initView();
        }
        return mParentView;
    }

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

        // XListView
        mXListView = (XListView) mParentView.findViewById(R.id.xListView);
        mExchangeListAdapter = new ExchangeListAdapter(context, mGoodsList, ExchangeListAdapter.EXCHANGE_COUPON);
        mXListView.setAdapter(mExchangeListAdapter);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);

        mVicinityRl.setOnClickListener(this);
        mTypeRv.setOnClickListener(this);
        mPriceRv.setOnClickListener(this);

        initPopupWindow();

        pd = new ProgressDialog(activity);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        // The dialog is only shown while the activity is not finishing; the first page is
        // requested either way, and both callbacks dismiss the dialog.
        if (!activity.isFinishing())
            pd.show();

        loadGoodsList(true);
    }

    private void loadGoodsList(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
            end = 10;
        } else {
            // Pages are ten rows wide and 1-based. A refresh asks for 1..10, then load-more asks
            // for 11..20, 21..30 and so on. A failed load-more moves the range back.
            start = end + 1;
            end = start + 9;
        }
        // Keeps the start this call set, so the failure callback rolls the range back only if no
        // later call has moved start in the meantime.
        final int pageStart = start;

        serverImpl.getExchangeGoodsList(15, latitude, longitude, scope, iid, min, max, start, end, new ServerCallbackListener<ExchangeGoodsList>() {
            @Override
            public void onSuccess(ExchangeGoodsList data) {
                // A page shorter than ten rows, including an empty one, is treated as the last, so
                // pull-to-load is switched off; a full page switches it back on.
                if (data.getGoodsJson().size() < 10) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                // On refresh the old rows are dropped only once the new page arrives, so a failed
                // refresh leaves the previous results on screen.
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
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Example: after a refresh (1..10), a load-more sets 11..20; if it fails, end
                // becomes 10 and start 1, so the next load-more asks for 11..20 again. A failed
                // refresh leaves the range as it is.
                if (!isRefresh && start == pageStart) {
                    end = start - 1;
                    start = end - 9;
                }

                // Both pull indicators and the progress dialog are closed on either outcome, since
                // the caller may have opened any of them.
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                pd.dismiss();
            }
        });
    }

    private void initPopupWindow() {
        // The double popup holds the two vicinity lists side by side; a tap on its background view
        // (id parent) reaches onClick, which closes whichever popup is showing.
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
        mDoublePopupWindow = new PopupWindow(ppwDoubleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Colour 0 makes the window background fully transparent, so only the inflated layout is
        // visible.
        mDoublePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mDoublePopupWindow.setFocusable(true);
        mDoublePopupWindow.setAnimationStyle(0);
        // Calls PopupWindow's hidden setTouchModal(false) by reflection, so touches outside the
        // popup's window are passed on rather than consumed. If the method cannot be found or
        // invoked, the exception is printed and the popup keeps its default touch handling.
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(mDoublePopupWindow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View ppwSingleFilter = activity.getLayoutInflater().inflate(R.layout.ppw_exchange_single_filter, null);
        ppwSingleFilter.findViewById(R.id.parent).setOnClickListener(this);
        mPpwListView = (ListView) ppwSingleFilter.findViewById(R.id.listView);
        mLevelListAdapter = new ExchangeFilter1LevelListAdapter(context);
        mPpwListView.setAdapter(mLevelListAdapter);
        mPpwListView.setOnItemClickListener(this);
        // The single list is half the screen wide; onClick shifts it with translationX so it sits
        // under the type or the price item.
        mPpwListView.getLayoutParams().width = application.getDisplayMetrics().widthPixels / 2;
        mSinglePopupWindow = new PopupWindow(ppwSingleFilter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSinglePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mSinglePopupWindow.setFocusable(true);
        mSinglePopupWindow.setAnimationStyle(0);
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(mSinglePopupWindow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One listener serves both popups and resets the text colour and arrow of the item
        // recorded in currentPopupWindow, undoing the highlight onClick applied when opening it.
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (currentPopupWindow) {
                    case R.id.rl_type:
                        mTypeTv.setTextColor(0xff666666);
                        mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                        break;
                    case R.id.rl_vicinity:
                        mVicinityTv.setTextColor(0xff666666);
                        mVicinityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                        break;
                    case R.id.rl_price:
                        mPriceTv.setTextColor(0xff666666);
                        mPriceIv.setImageResource(R.drawable.ic_exchange_filter_arrow_normal);
                        break;
                }
            }
        };
        mDoublePopupWindow.setOnDismissListener(dismissListener);
        mSinglePopupWindow.setOnDismissListener(dismissListener);
    }


    /**
     * Parameter order is longitude, then latitude. onItemClick treats an empty value as a failed
     * fix and a null one as still locating.
     */
    public void setLocation(String longitude, String latitude) {
        myLongitude = longitude;
        myLatitude = latitude;
    }

    // 初始化筛选数据
    public void setExchangeFilterList(ExchangeFilterList data) {
        // Null data leaves the lists as they were but still sets isHasFilter, so the next bar tap
        // finds a null list and requests a reload.
        if (null != data) {
            mVicinity1FilterList = data.getAtListJson();
            mTypeFilterList = data.getInListJson();
            mPriceFilterList = data.getCitListJson();
        }
        isHasFilter = true;
    }

    /**
     * Closes whichever popup is open; the null checks let this run before initView has built the
     * popups.
     */
    public void dismissPopupWindow() {
        if (null != mDoublePopupWindow && mDoublePopupWindow.isShowing()) {
            mDoublePopupWindow.dismiss();
        }
        if (null != mSinglePopupWindow && mSinglePopupWindow.isShowing()) {
            mSinglePopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Three cases. If filter data has not arrived, a toast shows and nothing opens. If data
        // arrived but a list is null, the flag is cleared and a reload is requested from the host,
        // which must be an ExchangeListActivity. Otherwise the tapped item is handled.
        if (isHasFilter) {
            if (null == mVicinity1FilterList || null == mTypeFilterList || null == mPriceFilterList) {
                Toast.makeText(context, "列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                isHasFilter = false;
                ((ExchangeListActivity) activity).loadExchangeFilterList();
                return;
            }
        } else {
            Toast.makeText(context, "列表加载中，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.rl_vicinity:
                // A tap on vicinity while its popup is open closes it. Otherwise the popup opens
                // with the applied rows highlighted, and tempVicinity is reset to the applied
                // first-level row.
                if (mSinglePopupWindow.isShowing())
                    mSinglePopupWindow.dismiss();
                if (mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                } else {
                    mVicinityTv.setTextColor(0xffff3333);
                    mVicinityIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
                    tempVicinity = currentVicinity1;
                    mLevelListAdapter1.setData(mVicinity1FilterList, currentVicinity1);
                    // Needs a first-level row at index currentVicinity1, so the vicinity list must
                    // not be empty when the popup opens.
                    mLevelListAdapter2.setData(mVicinity1FilterList.get(currentVicinity1).getSecondMenu(), currentVicinity2);
                    mDoublePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = id;
                }
                break;
            case R.id.rl_type:
                if (mDoublePopupWindow.isShowing())
                    mDoublePopupWindow.dismiss();
                // Type and price share one popup, so it closes only when the same item is tapped
                // again; tapping the other item reopens it with the other list.
                if (mSinglePopupWindow.isShowing() && currentPopupWindow == id) {
                    mSinglePopupWindow.dismiss();
                } else {
                    if (mSinglePopupWindow.isShowing())
                        mSinglePopupWindow.dismiss();
                    mTypeTv.setTextColor(0xffff3333);
                    mTypeIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
                    // Example on a 1080-pixel-wide screen: the list is 540 wide; shifted by 270 it
                    // spans 270..810 under the centre item, and the price branch shifts it by 540
                    // to span 540..1080.
                    mPpwListView.setTranslationX(application.getDisplayMetrics().widthPixels / 4);
                    mLevelListAdapter.setData(mTypeFilterList, currentType);
                    mSinglePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = id;
                }
                break;
            case R.id.rl_price:
                if (mDoublePopupWindow.isShowing())
                    mDoublePopupWindow.dismiss();
                if (mSinglePopupWindow.isShowing() && currentPopupWindow == id) {
                    mSinglePopupWindow.dismiss();
                } else {
                    if (mSinglePopupWindow.isShowing())
                        mSinglePopupWindow.dismiss();
                    mPriceTv.setTextColor(0xffff3333);
                    mPriceIv.setImageResource(R.drawable.ic_exchange_filter_arrow_checked);
                    mLevelListAdapter.setData(mPriceFilterList, currentPrice);
                    mPpwListView.setTranslationX(application.getDisplayMetrics().widthPixels / 2);
                    mSinglePopupWindow.showAsDropDown(mDivider);
                    currentPopupWindow = id;
                }
                break;
            case R.id.parent:
                if (mDoublePopupWindow.isShowing()) {
                    mDoublePopupWindow.dismiss();
                }
                if (mSinglePopupWindow.isShowing()) {
                    mSinglePopupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The goods list and the popup lists share this listener and are told apart by the
        // parent's id.
        if (parent.getId() == R.id.xListView) {
            // Position 0 is skipped, and other positions are offset by one when indexing
            // mGoodsList, so goods row i is at position i + 1.
            if (position > 0) {
                // item product
                Intent intent = new Intent(context, LocalGoodsDetailActivity.class);
                intent.putExtra("type", 15);
                intent.putExtra("id", mGoodsList.get(position - 1).getVid());
                intent.putExtra("eid", mGoodsList.get(position - 1).getEid());
                intent.putExtra("isCanShop", true);
                startActivity(intent);
            }
        } else {
            switch (currentPopupWindow) {
                case R.id.rl_vicinity:
                    // ListView1
                    if (parent.getId() == R.id.listView1) {
                        mLevelListAdapter1.setCheckedPosition(position);
                        mLevelListAdapter1.notifyDataSetChanged();
                        // Going back to the applied first-level row restores the applied
                        // second-level highlight; any other row shows its sub-list with nothing
                        // highlighted (-1).
                        if (position == currentVicinity1) {
                            mLevelListAdapter2.setData(mVicinity1FilterList.get(position).getSecondMenu(), currentVicinity2);
                        } else {
                            mLevelListAdapter2.setData(mVicinity1FilterList.get(position).getSecondMenu(), -1);
                        }
                        mLevelListAdapter2.notifyDataSetChanged();
                        // The first-level pick is held here and only committed to currentVicinity1
                        // once a second-level row is applied.
                        tempVicinity = position;
                    } else {
                        // The second-level index is looked up under tempVicinity, the first-level
                        // row now on screen, not the applied one.
                        Vicinity2FilterList vicinity2FilterList = mVicinity1FilterList.get(tempVicinity).getSecondMenu().get(position);
                        // Every second-level row under first-level row 0 except the first uses the
                        // device position; all other rows supply their own coordinates.
                        if (tempVicinity == 0 && position != 0) {
                            // An empty string counts as a failed fix and asks the activity to
                            // locate again. A null value passes this check and is then caught by
                            // isEmpty as still locating. In both cases the popup closes and
                            // nothing is applied.
                            if ("".equals(myLatitude) || "".equals(myLongitude)){
                                Toast.makeText(context, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                ((ExchangeListActivity)activity).location();
                                mDoublePopupWindow.dismiss();
                                break;
                            }
                            if (TextUtils.isEmpty(myLatitude) || TextUtils.isEmpty(myLongitude)) {
                                Toast.makeText(context, "定位中，请稍后重试", Toast.LENGTH_SHORT).show();
                                mDoublePopupWindow.dismiss();
                                break;
                            }
                            latitude = myLatitude;
                            longitude = myLongitude;
                        } else {
                            latitude = vicinity2FilterList.getLatitude();
                            longitude = vicinity2FilterList.getLongitude();
                        }
                        // The selection and scope are committed only after the location checks
                        // pass, so an aborted pick leaves the previous vicinity filter in place.
                        currentVicinity1 = tempVicinity;
                        currentVicinity2 = position;
                        scope = vicinity2FilterList.getScope();

                        if (!activity.isFinishing())
                            pd.show();
                        loadGoodsList(true);
                        // The bar label copies the text of the child view with id text in the
                        // tapped row.
                        mVicinityTv.setText(((TextView) view.findViewById(R.id.text)).getText());
                        mDoublePopupWindow.dismiss();
                    }
                    break;
                case R.id.rl_type:
                    // Only the type fields change here; the vicinity and price fields keep their
                    // values, so the request combines all three filters.
                    currentType = position;
                    iid = mTypeFilterList.get(position).getIid();

                    if (!activity.isFinishing())
                        pd.show();
                    loadGoodsList(true);
                    // Type and price rows are used as TextViews themselves, unlike vicinity rows,
                    // whose label is read from a child view.
                    mTypeTv.setText(((TextView) view).getText());
                    mSinglePopupWindow.dismiss();
                    break;
                case R.id.rl_price:
                    // Both bounds come from the picked row and replace the earlier pair, even if
                    // that row leaves one of them unset.
                    currentPrice = position;
                    min = mPriceFilterList.get(position).getMin();
                    max = mPriceFilterList.get(position).getMax();

                    if (!activity.isFinishing())
                        pd.show();
                    loadGoodsList(true);
                    mPriceTv.setText(((TextView) view).getText());
                    mSinglePopupWindow.dismiss();
                    break;
            }
        }
    }


    @Override
    public void onRefresh() {
        // Restarts at rows 1..10 with the current filters; no progress dialog is shown here, and
        // the list's own refresh indicator is stopped in both callbacks.
        loadGoodsList(true);
    }

    @Override
    public void onLoadMore() {
        // Advances the row range by ten from the last end; onSuccess disables this pull once a
        // short page arrives.
        loadGoodsList(false);
    }
}
