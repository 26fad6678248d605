/*
 * Hosts the red-envelope web pages in a WebView and wraps them with native controls. onCreate
 * reads the int extra "url" to pick one of four modes. Three of them load a page at once, while
 * USER_GET waits for a Baidu location fix and lets MyLocationListener load the page with the city
 * appended. Pages call back through the JavaScript bridge (discountedOrder, shareStore), and
 * shareStore passes the share-panel animation to the static mHandler. The static state field,
 * shared by the menu, the share panel and the touch handling, records which overlay is showing.
 */
package com.quasanix.screenlock.red_envelope;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.me.account.AccountCheck;
import com.quasanix.screenlock.me.account.MobileCheck;
import com.quasanix.screenlock.me.redpackage.DiscountedOrderActivity2;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

/**
 * Acts as its own click listener for the action bar, the menu items and the share panel. It is
 * also the touch listener of the WebView, but only in USER_GET mode.
 */
public class RedEnvelopeActivity extends CustomActionBarActivity implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * Every page address below is built from this base plus a query string that String.format
     * fills in later.
     */
    private static final String HOST = "https://www.screenlock-service.example/mqscreensec/m/redPackageThird/";
    private static final String STORE_CREATE_URL = HOST + "rPActivity.html?eid=%s&uid=%s";
    private static final String RECORD_URL = HOST + "redRecord.html?userid=%s";
    private static final String RE_RED_PACKAGE = HOST + "redPListSecond.html?userid=%s";// 重新获取红包地址
    private static final String USER_HISTORY_URL = HOST + "userHistory.html?userid=%s";
    private static final String RANKING_URL = HOST + "rinkingList.html?userid=%s";
    private static final String USER_GET_URL = HOST + "rpindex.html?userid=%s";
    private static final String STORE_HISTORY_URL = HOST + "enterpriseHistory.html?eid=%s";
    /**
     * Values the caller puts in the int extra "url". Any other value, including the -1 default
     * when the extra is missing, makes onCreate finish the activity.
     */
    public static final int STORE_CREATE = 0;
    public static final int STORE_HISTORY = 1;
    public static final int USER_GET = 2;
    public static final int USER_HISTORY = 3;
    /**
     * Overlay states: FIRST means nothing is open, SECOND means the menu is open and THIRD means
     * the share panel is open.
     */
    private static final int ANIMATE_STOP_FIRST = 0;
    private static final int ANIMATE_STOP_SECOND = 1;
    private static final int ANIMATE_STOP_THIRD = 2;
    /**
     * Static, so ScaleInAnimation and mHandler, which have no instance, can update it.
     */
    private static int state = ANIMATE_STOP_FIRST;
    /**
     * Starts empty and is set only by a network or GPS fix, so a failed first fix sends an empty
     * city.
     */
    private String url, userCity = "";
    private ImageLoader loader;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Static so the static mHandler and ScaleInAnimation can reach them. onDestroy clears them
     * only when they still belong to the instance being destroyed.
     */
    private static View sharePanel, shadeView, menuLayout;
    private TextView actionBarRightBtn;

    /**
     * 0 means the default share through the share helpers using only a target code. 1 means share
     * the store data that shareStore put in bundle.
     */
    private short shareType;
    /**
     * Holds title, intro, url and logo from shareStore. It stays null until a page calls
     * shareStore.
     */
    private Bundle bundle;
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);
        loader = ImageLoader.getInstance();

        // The client is created here in every mode, and onDestroy unregisters and stops it, but
        // options are set and it is started only in USER_GET.
        baiduLocation();// 初始化定位客户端

        actionBarRightBtn = (TextView) getActionBar().getCustomView().findViewById(R.id.yes);
        actionBarRightBtn.setText("排行榜");
        getActionBar().getCustomView().findViewById(android.R.id.home).setOnClickListener(this);
        actionBarRightBtn.setOnClickListener(this);

        // tv1 to tv3 are the menu entries and the rest belong to the share panel. Each one is
        // routed to onClick.
        int[] ids = {R.id.btn_close, R.id.share_friend, R.id.share_wechat, R.id.share_weibo,
                R.id.share_qq, R.id.share_qzone, R.id.tv1, R.id.tv2, R.id.tv3};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        shadeView = findViewById(R.id.b);
        sharePanel = findViewById(R.id.c);

        webView = (WebView) findViewById(R.id.wv);
        // Shown while a page loads and dismissed at 100 percent by onProgressChanged below.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("页面加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // No cache is used, so each visit fetches fresh red-envelope data.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (progressDialog != null) {
                    // The dialog is shown only once, even though progress is reported many times
                    // below 100.
                    if (progress < 100) {
                        if (!progressDialog.isShowing()) progressDialog.show();
                    } else {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        // The title and right button follow the finished URL. The first matching
                        // path wins, so a URL containing "/rpMsg" gets the "红包记录" button that
                        // onClick later turns into RECORD_URL. Any unmatched page hides the
                        // button.
                        if (RedEnvelopeActivity.this.webView.getUrl().contains("/index")) {
                            actionBarRightBtn.setVisibility(View.VISIBLE);
                            actionBarRightBtn.setText("排行榜");
                            setTitle("抢红包");
                        } else if (RedEnvelopeActivity.this.webView.getUrl().contains("/rpMsg")) {
                            actionBarRightBtn.setVisibility(View.VISIBLE);
                            actionBarRightBtn.setText("红包记录");
                            setTitle("领取详情");
                        } else if (RedEnvelopeActivity.this.webView.getUrl().contains("/redRecord")) {
                            actionBarRightBtn.setVisibility(View.GONE);
                            setTitle("红包记录");
                        } else if (RedEnvelopeActivity.this.webView.getUrl().contains("/rinkingList")) {
                            actionBarRightBtn.setVisibility(View.GONE);
                            setTitle("排行榜");
                        } else {
                            actionBarRightBtn.setVisibility(View.GONE);
                        }

                    }
                }
                super.onProgressChanged(webView, progress);
            }
        });

        // The same object is registered under two names, so script on a page can reach
        // discountedOrder and shareStore through either name.
        webView.addJavascriptInterface(this, "index");
        webView.addJavascriptInterface(this, "rpMsg");
        switch (getIntent().getIntExtra("url", -1)) {
            case STORE_CREATE:
                setTitle("购买红包");
                String uid = getUid();
                String eid = getEid();
                // Eid comes first and uid second; for example, eid "7" and uid "42" give
                // rPActivity.html?eid=7&uid=42.
                url = String.format(Locale.getDefault(), STORE_CREATE_URL, eid, uid);
                break;
            case STORE_HISTORY:
                setTitle("抢红包");
                eid = getEid();
                url = String.format(Locale.getDefault(), STORE_HISTORY_URL, eid);
                break;
            case USER_HISTORY:
                setTitle("抢红包");
                url = String.format(Locale.getDefault(), USER_HISTORY_URL, getUid());
                break;
            case USER_GET:
                // From the lock screen, the window is allowed to show over the keyguard before
                // anything else is set up.
                if (getIntent().getBooleanExtra("fromlock", false)) setEnableOnLockScreen();

                setTitle("抢红包");
                // Only this mode fetches the menu and shows the "菜单" control. The other modes
                // never set menuLayout.
                menuLayout = findViewById(R.id.ll);
                TextView control = (TextView) getActionBar().getCustomView().findViewById(R.id.control);
                control.setText("菜单");
                control.setVisibility(View.VISIBLE);
                control.setOnClickListener(this);
                webView.setOnTouchListener(this);

                // The page load is deferred: onReceiveLocation loads USER_GET_URL once the first
                // location result arrives.
                initLocation();// 获取定位
                return;// 返回，不播放默认加载界面的url

            default:
                finish();
                return;
        }
        webView.loadUrl(url);
    }


    /**
     * Called from page script. It opens DiscountedOrderActivity2 only when the stored profile is
     * complete and the mobile check value is 1.
     */
    @JavascriptInterface
    public void discountedOrder() {
        Settings settings = new Settings(getApplicationContext());
        String mobilecheck = settings.getUserInfo("mobilecheck");// 手机验证状态
        String headimgurl = settings.getUserInfo("headimgurl");// 头像
        String nickname = settings.getUserInfo("nickname");// 昵称
        String mobile = settings.getUserInfo("mobile");// 手机号
        String address = settings.getUserInfo("address");// 地址
        String sex = settings.getUserInfo("sex");// 性别
        String birthday = settings.getUserInfo("birthday");// 生日

        // The profile counts as complete only when all seven values are non-empty and sex is not
        // "其他". Otherwise the AccountCheck dialog asks the user to fill it in.
        if (!TextUtils.isEmpty(mobilecheck)
                && !TextUtils.isEmpty(headimgurl) && !TextUtils.isEmpty(nickname)
                && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(sex) && !"其他".equals(sex) && !TextUtils.isEmpty(birthday)) {// 信息完善

            // 1 means the phone is verified. 0 or any other number shows the MobileCheck dialog
            // instead.
            switch (Integer.parseInt(mobilecheck)) {
                case 1:
                    startActivity(new Intent(getApplicationContext(), DiscountedOrderActivity2.class));
                    break;
                case 0:
                default:
                    new MobileCheck(this).show();
                    break;
            }
        } else {
            new AccountCheck(this).show();
        }
    }

    /**
     * Called from page script with the store's share data. If any of the four strings is empty, it
     * does nothing.
     */
    @JavascriptInterface
    public void shareStore(String title, String intro, String url, String logo) {
        if (!"".equals(title) && !"".equals(intro) && !"".equals(url) && !"".equals(logo)) {
            shareType = 1;
            bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("intro", intro);
            bundle.putString("url", url);
            bundle.putString("logo", logo);
            // The panel animation is posted to mHandler rather than run here, because bridge
            // methods are not called on the UI thread.
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before stopping so that a late callback cannot load into the
        // WebView that is destroyed below.
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mLocationClient.stop();
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Nulling the dialog makes the null check in onProgressChanged skip any later progress
        // event.
        progressDialog = null;
        // Loads a blank page before the caches, history, form data and WebView database files are
        // removed, then destroys the view.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroyDrawingCache();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        webView.destroy();
        // A newer instance may already have replaced the static views. Comparing with this
        // instance's own R.id.c view keeps that instance's views and pending message intact.
        if (sharePanel == findViewById(R.id.c)) {
            mHandler.removeMessages(0);
            shadeView = null;
            sharePanel = null;
            menuLayout = null;
        }
        super.onDestroy();
    }


    /**
     * Reads the stored user id anew on each call, through a new Settings object.
     */
    private String getUid() {
        return new Settings(this).getUid();
    }

    private String getEid() {
        return new Settings(this).getUserInfo("eid");
    }

    /**
     * Home steps back through WebView history and closes the activity only when there is no page
     * left to go back to.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv1:
                // Restarts the location client, so the next fix reloads USER_GET_URL with a fresh
                // city.
                mLocationClient.start();
                ScaleInAnimation(menuLayout);
                break;
            case R.id.tv2:
                ScaleInAnimation(menuLayout);
                // The StringBuilder is formatted through %s. Uid "42" and city "Beijing" give
                // redPListSecond.html?userid=42&city=Beijing.
                webView.loadUrl(String.format(Locale.getDefault(), RE_RED_PACKAGE, new StringBuilder(getUid()).append("&city=" + userCity)));
                break;
            case R.id.tv3:
                ScaleInAnimation(menuLayout);
                // The menu entry always uses the default share. Store data from shareStore is used
                // only when the panel is opened by mHandler.
                shareType = 0;
                showShare();
                break;

            case R.id.yes:
                // The button text set in onProgressChanged chooses the target page, so the label
                // and the destination change together.
                if (((TextView) v).getText().equals("排行榜")) {
                    webView.loadUrl(String.format(Locale.getDefault(), RANKING_URL, new StringBuilder(getUid())));
                } else if (((TextView) v).getText().equals("红包记录")) {
                    webView.loadUrl(String.format(Locale.getDefault(), RECORD_URL, new StringBuilder(getUid())));
                }
                break;
            case R.id.control:
                // Toggles the menu. In state THIRD, while the share panel is open, the control
                // does nothing.
                switch (state) {
                    case ANIMATE_STOP_FIRST:
                        ScaleOutAnimation(menuLayout);
                        break;
                    case ANIMATE_STOP_SECOND:
                        ScaleInAnimation(menuLayout);
                        break;
                }
                break;
            case R.id.btn_close:
                hideShare();
                break;
            case R.id.share_wechat:
                // The default share passes target code 1. A store share first loads the logo
                // bitmap through ImageLoader and shares only when loading completes, showing a
                // toast on failure or when there is no bundle.
                if (shareType == 0)
                    new WXutils(this).share(1);
                else {
                    if (bundle != null) {
                        loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                new WXutils(RedEnvelopeActivity.this).share(1, bitmap, bundle.getString("title"),
                                        bundle.getString("intro"), bundle.getString("url"));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } else
                        Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                // The panel is hidden at once, without waiting for the asynchronous image load to
                // finish.
                hideShare();
                break;
            case R.id.share_friend:
                if (shareType == 0)
                    new WXutils(this).share(0);
                else {
                    if (bundle != null) {
                        loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                new WXutils(RedEnvelopeActivity.this).share(0, bitmap, bundle.getString("title"),
                                        bundle.getString("intro"), bundle.getString("url"));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } else
                        Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                hideShare();
                break;
            case R.id.share_weibo:
                if (shareType == 0)
                    new WButils(this).share();
                else {
                    if (bundle != null) {
                        loader.loadImage(bundle.getString("logo"), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                new WButils(RedEnvelopeActivity.this).share(bitmap, bundle.getString("title"),
                                        bundle.getString("intro"), bundle.getString("url"));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    } else
                        Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                hideShare();
                break;
            case R.id.share_qzone:
                if (shareType == 0)
                    new QQutils(this).share(1);
                else {
                    // Here the logo URL itself is passed on, so unlike the other share targets no
                    // bitmap is loaded first.
                    if (bundle != null)
                        new QQutils(this).share(1, bundle.getString("logo"), bundle.getString("title"),
                                bundle.getString("intro"), bundle.getString("url"));
                    else
                        Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                hideShare();
                break;
            case R.id.share_qq:
                if (shareType == 0)
                    new QQutils(this).share(0);
                else {
                    if (bundle != null)
                        new QQutils(this).share(0, bundle.getString("logo"), bundle.getString("title"),
                                bundle.getString("intro"), bundle.getString("url"));
                    else
                        Toast.makeText(getApplicationContext(), "分享失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                hideShare();
                break;
        }
    }

    /**
     * Resets state to FIRST and fades the shade and panel out, while the panel also slides down by
     * half its own height over 500 ms.
     */
    private void hideShare() {
        state = ANIMATE_STOP_FIRST;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        shadeView.startAnimation(alphaAnimation);
        // Visibility is set to GONE right after the animation starts, so taps stop reaching the
        // shade at once while the fade still plays.
        shadeView.setVisibility(View.GONE);
        shadeView.setClickable(false);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(500);
        set.addAnimation(animation);
        sharePanel.startAnimation(set);
        sharePanel.setVisibility(View.GONE);
    }

    /**
     * Closes the menu first, which sets state to FIRST, then sets THIRD, so the menu never stays
     * open under the panel.
     */
    private void showShare() {
        ScaleInAnimation(menuLayout);
        state = ANIMATE_STOP_THIRD;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        shadeView.setVisibility(View.VISIBLE);
        shadeView.setClickable(true);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        // Slides the panel up from half its height below its place to its place, while fading it
        // in.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(500);
        set.addAnimation(animation);
        sharePanel.startAnimation(set);
        sharePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Any touch on the WebView closes an open menu.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.wv:
                if (state == ANIMATE_STOP_SECOND) ScaleInAnimation(menuLayout);
                break;
        }
        // Returning false leaves the touch to the WebView, so the page still scrolls and takes
        // taps.
        return false;
    }

    /**
     * Opens the menu. The pivot at x=1.0, y=0.0 of its own size is the top-right corner, so it
     * grows from 10 percent to full size out of that corner in 500 ms.
     */
    private void ScaleOutAnimation(View view) {// 显示
        state = ANIMATE_STOP_SECOND;
        view.setVisibility(View.VISIBLE);
        ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(myAnimation_Scale);
        animationSet.setDuration(500);
        view.startAnimation(animationSet);
    }

    /**
     * Shrinks the menu into its top-right corner and sets state to FIRST. It is static, so
     * showShare and onTouch can call it. The view must be non-null, which holds only in USER_GET
     * mode.
     */
    private static void ScaleInAnimation(View view) {// 隐藏
        state = ANIMATE_STOP_FIRST;
        ScaleAnimation myAnimation_Scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(myAnimation_Scale);
        animationSet.setDuration(500);
        view.startAnimation(animationSet);
        view.setVisibility(View.GONE);
    }

    /**
     * Message 0, sent by shareStore, opens the share panel on the thread the handler was created
     * on. It uses the same fade and slide as showShare and also fades in the shade.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // State THIRD makes the control button ignore clicks and onTouch leave the
                    // menu alone until hideShare resets it.
                    state = ANIMATE_STOP_THIRD;
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    shadeView.startAnimation(alphaAnimation);
                    shadeView.setVisibility(View.VISIBLE);
                    shadeView.setClickable(true);

                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(alphaAnimation);
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0
                    );
                    animation.setDuration(500);
                    animationSet.addAnimation(animation);
                    sharePanel.startAnimation(animationSet);
                    sharePanel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Creates the client and attaches the listener in every mode, so onDestroy can always
     * unregister and stop it.
     */
    private void baiduLocation() {
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
    }

    /**
     * Sets the options for a high-accuracy fix with an address, so that BDLocation.getCity returns
     * a value, then starts the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("gcj02");// 坐标类型gcj02
        // Asks for a fix every 1000 ms, but the listener stops the client after the first result,
        // so in practice each start yields a single page load.
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);//打开gps
        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);// stop时杀死定位进程
        option.setEnableSimulateGps(false);// 过滤GPS仿真结果
        option.setIsNeedLocationDescribe(true);// 需要位置描述信息
        option.setIsNeedLocationPoiList(true);// 需要POI信息
        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }

    /**
     * 实现实位回调监听
     */
    private class MyLocationListener implements BDLocationListener {

        /**
         * Gets each location result on the client's callback. It updates userCity on success and
         * then loads the user page in every case.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            switch (location.getLocType()) {
                // Only network and GPS fixes update userCity. Every other type shows a toast and
                // keeps the previous city.
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeGpsLocation:
                    userCity = location.getCity();
                    break;
                case BDLocation.TypeServerError:
                case BDLocation.TypeCriteriaException:
                case BDLocation.TypeNetWorkException:
                default: {
                    Toast.makeText(RedEnvelopeActivity.this, "定位失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    switch (location.getLocType()) {
                        case BDLocation.TypeServerError:
                        case BDLocation.TypeCriteriaException:
                        case BDLocation.TypeNetWorkException:
                            break;
                    }
                    break;
                }
            }
            // Uid "42" with city "Beijing" gives rpindex.html?userid=42&city=Beijing. After a
            // failed first fix the query ends in "&city=".
            webView.loadUrl(String.format(Locale.getDefault(), USER_GET_URL, new StringBuilder(getUid()).append("&city=" + userCity)));
            // Stopping after one result means tv1 has to start the client again to get another fix
            // and reload the page.
            mLocationClient.stop();
        }
    }

    /**
     * Lets the window appear over the keyguard and dismiss it. This is applied only when the
     * intent extra "fromlock" is true.
     */
    private void setEnableOnLockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}
