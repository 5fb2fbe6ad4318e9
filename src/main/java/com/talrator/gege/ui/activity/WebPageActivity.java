/*
 * Hosts one WebView inside a pull-to-refresh frame, loads the URL passed in the launch intent, and
 * adapts the header title, right-hand button and back behaviour to an integer page type. Launch
 * extras are read into fields first; onCreate then binds views, and initViews builds the refresh
 * frame, web settings, page clients, cookies and JavaScript bridges before the first load. Page
 * and bridge callbacks feed setHeaderTitle, setupRightButtonForUrl and setRightButton. Back
 * handling, right clicks, refresh checks and link interception all read the shared mutable fields
 * urlType, canRefresh and handledByApp. The destroyed flag, set in onDestroy, makes the chrome
 * callbacks and link interception return early once the views are released.
 */
package com.talrator.gege.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.enums.OnReloadListener;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.ShareDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.TaskValve;
import com.talrator.gege.util.WebViewUtils;
import com.talrator.gege.util.customer.KFHelper;
import com.talrator.gege.util.helper.MogeJsInterface;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;
import com.talrator.gege.util.helper.WebJsInterface;
import com.tencent.bugly.crashreport.CrashReport;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class WebPageActivity extends BaseActivity {

    /**
     * Intent extra keys read in readIntentExtras; URL_TYPE takes one of the TYPE_ values below,
     * and those values steer back handling, right clicks and refresh.
     */
    public static final String EXTRA_WEB_URL = "WEB_URL";
    public static final String EXTRA_URL_TYPE = "URL_TYPE";
    public static final String EXTRA_BACK_TYPE = "BACK_TYPE";
    public static final int TYPE_GENERAL = 100;
    public static final int TYPE_RETURN_ON_RESULT = 101;
    public static final int TYPE_FINISH_ON_BACK = 102;
    public static final int TYPE_UNUSED_103 = 103;
    public static final int TYPE_DEPOSIT = 104;     //押金页面
    public static final int TYPE_RECHARGE = 105;   //充值页面
    public static final int TYPE_REFRESHABLE = 106; // 下拉刷新
    /**
     * Compared against URL.getPath() in setupRightButtonForUrl: the booking path starts a location
     * request, the exact deposit path enables pull-to-refresh on deposit pages, and any path
     * containing the order prefix shows the help button.
     */
    public static final String DEPOSIT_BOOKING_PATH = "/kuaidi/deposit/booking";    //押金页面地址
    public static final String DEPOSIT_PATH = "/kuaidi/deposit";
    public static final String DEPOSIT_ORDER_PATH = "/kuaidi/deposit/order/";

    public static final String EXTRA_CAN_REFRESH = "canRefresh";

    public static final String EXTRA_HEADER_TYPE = "headerType"; // header 类型
    public static final int HEADER_TYPE_DEFAULT = 0;
    public static final int HEADER_TYPE_TITLE = 1;
    public static final int HEADER_TYPE_URL = 2; // 根据 url.path 设置
    private static final String TAG = "WebPageActivity";

    /**
     * 定位状态，定位完成
     * <p/>
     * {@see LOCATE_FAILED_TEXT}
     */
    private static final int LOCATE_STATUS_OK = 0;

    /**
     * 定位状态，定位失败
     * <p/>
     * {@see LOCATE_FAILED_TEXT}
     */
    private static final int LOCATE_STATUS_FAILED = 1;
    private static final String LOCATE_FAILED_TEXT = "定位失败";
    private static volatile int DEFAULT_ICON_RES = R.drawable.btn_telephone_white;
    private String webUrl;
    private boolean finishOnBack;
    private int urlType;
    private ProgressBar progressBar;
    @Bind(R.id.web_view)
    WebView mWebView;
    @Bind(R.id.ptr)
    PtrClassicFrameLayout mRefreshLayout;
    /**
     * Last location received from either LocateHelper; the bridge geolocation callback also sends
     * it back to the page.
     */
    private String locatedAddress;
    private double latitude;
    private double longitude;
    /**
     * Read on every pull gesture by the PtrHandler. It comes from the intent, is forced true by
     * checkCanRefresh for types 102 and 106, and is switched per page on deposit pages.
     */
    private boolean canRefresh;
    private LocateHelper locateHelper;
    /**
     * Set when a titled page has the app scheme, and reset on each new title; while it is true,
     * shouldOverrideUrlLoading swallows every navigation.
     */
    private boolean handledByApp;
    private int headerType;
    /**
     * Holds the full tel: URL between shouldOverrideUrlLoading and the permission callback, which
     * splits off the number for display and dials the whole URL.
     */
    private String telNumber;
    /**
     * Replaced with a new valve for the main looper at each page start. Right-button updates from
     * the bridge are queued through it rather than applied directly, and are dropped while it is
     * still null before the first page start.
     */
    TaskValve setupRightButtonTask;
    private boolean destroyed = false;

    @Override
    protected void readIntentExtras() {
        // Missing extras fall back to no URL, finishOnBack false, urlType 0 (none of the TYPE_
        // values, so the default branches apply), canRefresh false and the default header type.
        webUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        finishOnBack = getIntent().getBooleanExtra(EXTRA_BACK_TYPE, false);
        urlType = getIntent().getIntExtra(EXTRA_URL_TYPE, 0);
        canRefresh = getIntent().getBooleanExtra(EXTRA_CAN_REFRESH, false);
        headerType = getIntent().getIntExtra(EXTRA_HEADER_TYPE, HEADER_TYPE_DEFAULT);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Registers two bridge objects under the names page scripts call, and routes WebJsInterface
     * callbacks into this activity. Bridge methods run off the UI thread, so every callback that
     * touches views posts to the WebView or to the UI thread.
     */
    @SuppressLint("AddJavascriptInterface")
    private void addJsInterfaces() {
        MogeJsInterface jsInterface = new MogeJsInterface(activity);
        mWebView.addJavascriptInterface(jsInterface, MogeJsInterface.interfaceName);

        WebJsInterface webJsInterface = new WebJsInterface(activity);
        mWebView.addJavascriptInterface(webJsInterface, "JSInterface");
        webJsInterface.setOnGetGeoLocationListener(new WebJsInterface.OnGetGeoLocationListener() {
            @Override
            public void onGeoLocation(final String callbackName) {
                // Each geolocation request from the page builds a fresh LocateHelper, separate
                // from the one made in initViews, and answers by calling the JavaScript function
                // the page named.
                new LocateHelper(getApplicationContext(), new LocateHelper.OnReceiveLocationInfoListener() {
                    @Override
                    public void onLocationReceived(String city, double receivedLatitude, double receivedLongitude) {
                        locatedAddress = city;
                        latitude = receivedLatitude;
                        longitude = receivedLongitude;
                        int status = LOCATE_STATUS_OK;
                        String failedReason = "";
                        if (TextUtils.isEmpty(locatedAddress)) {
                            status = LOCATE_STATUS_FAILED;
                            failedReason = LOCATE_FAILED_TEXT;
                        }

                        // Locale.US keeps a dot as the decimal mark for %f. Example: callback
                        // onLoc, empty city, longitude 116.4 and latitude 39.9 give
                        // javascript:onLoc(1,'<LOCATE_FAILED_TEXT>',116.400000,39.900000,'').
                        // Longitude comes before latitude, and a null city prints as 'null'.
                        final String script = String.format(Locale.US,
                                "javascript:%1$s(%2$d,'%3$s',%4$f,%5$f,'%6$s')",
                                callbackName, status, failedReason, longitude, latitude, escapeJsString(locatedAddress));

                        MGLogUtil.debug(TAG, "js: format:///" + script);

                        // The location listener may fire off the UI thread, while loadUrl must run
                        // on it, so the script is posted to the WebView.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(script);
                            }
                        });
                    }
                }).startLocation();

            }
        });
        webJsInterface.setShowWebNaviRightCallback(new WebJsInterface.ShowWebNaviRightCallback() {
            @Override
            public void onNaviRightClicked(final String text, final String icon, final String action) {
                MGLogUtil.debug(TAG, "loadJsTitle: title:%s, image:%s, param: %s", text, icon, action);
                // Updates requested before any page has started are dropped; otherwise the valve
                // decides when the runnable runs, and the runnable then hops to the UI thread to
                // change the header.
                if (setupRightButtonTask != null) {
                    setupRightButtonTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRightButton(icon, text, action);
                                }
                            });
                        }
                    });
                }
            }
        });
        webJsInterface.setOnRefreshAfterBackCallback(new WebJsInterface.OnRefreshCallback() {
            @Override
            public void onRefresh() {
                // goBack is posted first and the reload 300 ms later, so the reload runs after the
                // back navigation the same callback just queued.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.goBack();
                    }
                });
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.reload();
                    }
                }, 300);
            }
        });
        webJsInterface.setOnCustomerServiceClick(new WebJsInterface.Action() {
            @Override
            public void call() {
                KFHelper.getInstance().openCustomerService(activity);
            }
        });
        webJsInterface.setOnShareCallback(new WebJsInterface.OnShareCallback() {
            @Override
            public void onShare(String title, String description, String url, String icon) {
                // Opens the share dialog with the fields exactly as the page passed them.
                new ShareDialog.Builder(WebPageActivity.this)
                        .setUrl(url)
                        .setTitle(title)
                        .setText(description)
                        .setImageUrl(icon)
                        .build().show();
            }
        });
    }

    private void addProgressBar() {
        // A determinate horizontal bar, full width and 4 px tall, added as a child of the WebView
        // so it overlays the top of the page. onProgressChanged drives it, and removeAllViews in
        // onDestroy detaches it.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
        progressBar.setIndeterminate(false);
        mWebView.addView(progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// support zoom
        webSettings.setJavaScriptEnabled(true);// enable javascript
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);// 设置支持 localStorage
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        // The WebView's default user agent is saved before being replaced by the app's own, then
        // restored when the start URL contains either of the two listed substrings. The check uses
        // only the initial webUrl, not later pages.
        final String userAgentString = webSettings.getUserAgentString();
        webSettings.setUserAgentString(FunctionUtils.getUserAgent());
        if (webUrl != null && (webUrl.contains("tmall") || webUrl.contains("taobao"))) {
            webSettings.setUserAgentString(userAgentString);
        }
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDisplayZoomControls(false);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true); // supports meta tags: use meta tags to specify viewport
        webSettings.setGeolocationEnabled(true);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.requestFocus();
        // Downloads are not handled in-app: the URL is handed to any activity that can view it,
        // after granting URI permissions, and a toast appears when none exists.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                FunctionUtils.grantUriPermissionToActivities(getApplicationContext(), intent, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MGToastUtil.show("系统没有检测到浏览器，无法下载");
                }
            }
        });
    }

    private void initWebView() {
        // Order matters: settings, clients, cookies and bridges must all be in place before the
        // first loadUrl, because bridge objects only become visible to pages loaded after they are
        // added.
        addProgressBar();
        initWebSettings();
        setWebClients();
        WebViewUtils.syncWebViewCookies(mWebView, activity);
        addJsInterfaces();
        if (!TextUtils.isEmpty(webUrl)) {
            if (isNetworkConnected()) {
                mWebView.loadUrl(webUrl);
            } else {
                // When offline, nothing loads now; the reload listener loads webUrl later. An
                // empty webUrl leaves the WebView blank.
                setOnReloadListener(new OnReloadListener() {
                    @Override
                    public void onReload() {
                        mWebView.loadUrl(webUrl);
                    }
                });
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The refresh frame is set up before the WebView is configured. checkCanRefresh runs last,
        // so its forced true for types 102 and 106 overrides the intent extra.
        initRefreshLayout();
        initWebView();
        // This helper only stores the location; setupRightButtonForUrl starts it when the booking
        // path is shown.
        locateHelper = new LocateHelper(getApplicationContext(), new LocateHelper.OnReceiveLocationInfoListener() {
            @Override
            public void onLocationReceived(String city, double receivedLatitude, double receivedLongitude) {
                locatedAddress = city;
                latitude = receivedLatitude;
                longitude = receivedLongitude;
            }
        });
        checkCanRefresh();
    }

    @Override
    protected void goBack() {
        onBackPressed();
    }

    private void setWebClients() {
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                // Late callbacks after onDestroy would touch a destroyed WebView and the progress
                // bar, so they stop here.
                if (destroyed) {
                    return;
                }
                trace(String.format("onProgressChanged: %s", newProgress));
                // When offline, a reload listener is installed and the progress, title and button
                // updates below are skipped for this tick.
                if (!isNetworkConnected()) {
                    setOnReloadListener(new OnReloadListener() {
                        @Override
                        public void onReload() {
                            view.reload();
                        }
                    });
                    return;
                }
                // 100 means the page has finished: any pull-to-refresh spinner is closed and the
                // bar hidden; any lower value shows the bar with that percentage.
                if (newProgress == 100) {
                    mRefreshLayout.refreshComplete();
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                // General pages refresh the title and right button on every progress tick, not
                // just once per page.
                if (urlType == TYPE_GENERAL) {
                    setHeaderTitle(view.getTitle());
                    if (!TextUtils.isEmpty(view.getUrl())) {
                        setupRightButtonForUrl(view.getUrl());
                    }
                }
                //上报JS异常信息
                CrashReport.setJavascriptMonitor(mWebView, true);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                if (destroyed) {
                    return;
                }
                trace(String.format("onReceivedTitle: title: %s, url: %s", title, webView.getUrl()));
                // The flag is cleared on each titled page and set again only when the current URL
                // uses the app scheme, which is then opened natively.
                handledByApp = false;
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Title and right button are still applied below even when the app scheme has
                // opened the page natively.
                if (scheme.equals("moge")) {
                    UIHelper.openUrl(activity, url);
                    handledByApp = true;
                }

                setHeaderTitle(title);
                setupRightButtonForUrl(url);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                trace(String.format("onPageFinished: %s", url));
                String title = webView.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setHeaderTitle(title);
                }
                // Pages launched with HEADER_TYPE_URL get their right button matched to the final
                // URL once loading ends.
                if (headerType == HEADER_TYPE_URL) {
                    setupRightButtonForUrl(url);
                }
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new valve per page start means updates queued for the previous page do not
                // carry over. The flush is run on the UI thread, and only when the field is not
                // null.
                setupRightButtonTask = TaskValve.forLooper(Looper.getMainLooper());
                trace(String.format("onPageStarted: %s", url));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (setupRightButtonTask != null) {
                            setupRightButtonTask.flush();
                            trace(String.format("mSetupRightButtonTask.openValve() %s", setupRightButtonTask.toString()));
                        }
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                trace(String.format("shouldOverrideUrlLoading: %s", url));
                // Returns false when destroyed (the WebView handles the URL itself); returns true
                // to cancel the WebView's own load when the app took over.
                if (destroyed) {
                    return false;
                }
                if (handledByApp) {
                    return true;
                }
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // Dialling waits for the call-phone permission; the stored URL is used by
                // onCallPhonePermissionGranted.
                if (url.startsWith("tel:")) {
                    telNumber = url;
                    checkCallPhonePermission();
                    return true;
                }
                String scheme = Uri.parse(url).getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }

                switch (scheme) {
                    case "moge":
                        UIHelper.openUrl(activity, url);
                        break;

                    case "http":
                    case "https":
                        // An UNKNOWN_TYPE hit test usually means the load did not come from a
                        // tapped element, for example a redirect, so the WebView loads it itself.
                        // Otherwise the URL is loaded explicitly and the original request is
                        // cancelled.
                        WebView.HitTestResult result = webView.getHitTestResult();
                        if (result != null && result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            return false;
                        }
                        mWebView.loadUrl(url);
                        break;

                    default:
                        // Any other scheme is sent to an external app in a new task. If none
                        // exists the error is only logged, and true still cancels the in-page
                        // load.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                }
                return true;
            }
        });
    }

    private void initRefreshLayout() {
        setupPtrHeader(mRefreshLayout);
        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Pulling is allowed only when canRefresh is set and the content is already
                // scrolled to the top; a pull reloads the current page.
                return canRefresh && PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                mWebView.reload();
            }
        });
    }

    private void checkCanRefresh() {
        if (urlType == TYPE_FINISH_ON_BACK || urlType == TYPE_REFRESHABLE) {
            canRefresh = true;
        }
    }

    @Override
    protected void onCallPhonePermissionGranted() {
        // telNumber always starts with "tel:" here, so for tel:123 split[1] is 123, shown in the
        // dialog, while the dial intent gets the full URL.
        String[] split = telNumber.split(":");
        new CustomDialog.Builder(activity)
                .setCancelable(true)
                .setMessage("确认拨打电话： " + split[1])
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telNumber));
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onRightClick() {
        // Header text takes priority over page type: the help text loads the deposit help page,
        // and the deposit-book text loads the booking page.
        if (getRightTextValue().equals(getText(R.string.help))) {
            mWebView.loadUrl(NetClient.kuaidiDepositHelpUrl);
            return;
        } else if (getRightTextValue().equals(getText(R.string.deposit_book))) {
            mWebView.loadUrl(NetClient.kuaidiDepositBookingUrl);
            return;
        }
        // With no matching text, general pages open the integration rules and recharge pages open
        // recharge; deposit and any other type do nothing.
        switch (urlType) {
            case TYPE_GENERAL:
                mWebView.loadUrl(NetClient.integrationRuleUrl);
                break;
            case TYPE_RECHARGE:   //充值界面右键事件
                mWebView.loadUrl(NetClient.rechargeUrl);
                break;
            case TYPE_DEPOSIT:
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TYPE_RETURN_ON_RESULT doubles as a request code: a RESULT_OK answer reloads the start
        // URL, and any other result closes this screen.
        if (requestCode == TYPE_RETURN_ON_RESULT) {
            if (resultCode == RESULT_OK) {
                if (mWebView != null && webUrl != null)
                    mWebView.loadUrl(webUrl);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // After a successful deposit, back shows the deposit list instead of leaving. Clearing
        // webUrl stops this branch from firing again, and switching to TYPE_DEPOSIT makes the
        // list's right button and the later back presses follow the deposit rules.
        if (webUrl != null && webUrl.equals(WebJsInterface.mSuccessUrl) && webUrl.contains("deposit")) {//交押金成功，跳转我的订房列表
            mWebView.loadUrl(NetClient.DEPOSIT_LIST_URL);
            webUrl = "";
            urlType = TYPE_DEPOSIT;//将窗口类型变为押金页面
            return;
        }
        // Type 102 always closes the screen, and type 101 returns to the main screen. Every other
        // type walks web history unless finishOnBack is set or there is no history left.
        switch (urlType) {
            case TYPE_FINISH_ON_BACK:
                finish();
                break;
            case TYPE_RETURN_ON_RESULT:
                UINavi.openMain(activity);
                finish();
                break;
            default:
                //判断该界面是否需要判断返回行为为关闭界面
                if (finishOnBack || !mWebView.canGoBack()) {
                    finish();
                } else {
                    //判断 WEB 界面 TITLE
                    String title = mWebView.getTitle();
                    // Pages whose title equals either the deposit title or the property repair
                    // title close the screen instead of going back in history.
                    if (!TextUtils.isEmpty(title) && title.equals(getText(R.string.deposit))) {
                        finish();
                    } else if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.title_property_repair))) {
                        finish();
                    } else {
                        mWebView.goBack();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        // Views must be bound before initViews, which dereferences mWebView and mRefreshLayout.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and its children (the progress bar) before
        // destroy, and the flag is set after, for later client callbacks.
        if (mRefreshLayout != null && mWebView != null) {
            mRefreshLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Posted events arrive through the event bus, enabled by useEventBus. This one rewinds history
     * to its first entry, so the page where this activity's navigation started is shown.
     */
    public void onEvent(Event.WebViewBackEvent event) {
        while (mWebView.canGoBack())
            mWebView.goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            String webTitle = mWebView.getTitle();
            if (!TextUtils.isEmpty(webTitle) && webTitle.equals("选择支付方式")) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Deposit pages rewind to their first history entry whenever the activity stops, so
        // returning shows the start page.
        if (mWebView != null && urlType == TYPE_DEPOSIT) {
            while (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    private void setupRightButtonForUrl(String url) {
        trace("匹配 URL 设置右侧按钮事件");
        // Icon and text are cleared first, so each URL starts with an empty right button. The
        // matches below then set at most the relevant icon or text, and later matches overwrite
        // earlier ones.
        setRightIcon(-1);
        setRightText("");
        if (url.equals(NetClient.integrationUrl)) {   //积分规则右上角菜单
            setRightIcon(R.drawable.icon_integration_rule);
        }

        if (urlType == TYPE_DEPOSIT && url.equals(NetClient.DEPOSIT_LIST_URL)) {
            setRightText(getString(R.string.deposit_book));
        }

        if (urlType == TYPE_RECHARGE && url.equals(NetClient.rechargeLogsUrl)) {
            setRightText("充值");
        }
        URL surl;
        try {
            // java.net.URL rejects unknown schemes such as the app scheme with
            // MalformedURLException. That is logged, and only the equality checks above apply.
            surl = new URL(url);
            String path = surl.getPath();
            MGLogUtil.debug(TAG, "url path://" + path);
            if (path.equals(DEPOSIT_BOOKING_PATH)) {//预约订房
                locateHelper.startLocation();
            } else {
                // On deposit pages refresh is enabled only on the exact deposit path:
                // /kuaidi/deposit allows pulls, /kuaidi/deposit/booking never reaches here, and
                // any other path disables them.
                if (urlType == TYPE_DEPOSIT) {
                    if (path.equals(DEPOSIT_PATH)) {
                        canRefresh = true;
                    } else {
                        canRefresh = false;
                    }
                }

                // Example: /kuaidi/deposit/order/12 shows the help text, which onRightClick maps
                // to the deposit help page, while /kuaidi/deposit/order/12/finish does not.
                if (path.contains(DEPOSIT_ORDER_PATH) && !path.contains("finish")) {
                    setRightText(getString(R.string.help));
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload requests from elsewhere in the app reload the current page, not the start URL.
     */
    public void onEvent(Event.RefreshWebViewEvent event) {
        mWebView.reload();
    }

    public void onEvent(Event.PayTimeoutEvent event) {
        finish();
    }

    /**
     * Called from the bridge through the valve and the UI thread. The icon is looked up by
     * drawable name, and a result of -1 (no such drawable) leaves the current icon as is.
     */
    final void setRightButton(String imageName, String text, final String action) {
        trace("根据 JS 接口配置右侧按钮事件");
        if (!TextUtils.isEmpty(imageName)) {
            int resourceId = FunctionUtils.getResourceId(activity, imageName, "drawable");
            if (resourceId != -1) {
                setRightIcon(resourceId);
            }
        }
        if (!TextUtils.isEmpty(text)) {
            setRightText(text);
        }
        // When the page passes neither an icon nor text, the text is cleared; the click listener
        // below is still installed.
        if (TextUtils.isEmpty(imageName) && TextUtils.isEmpty(text)) {
            setRightText("");
        }
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hands action to WebJsInterface.rightButtonClick and loads the URL it
                // returns, letting the page react to the tap.
                mWebView.loadUrl(WebJsInterface.rightButtonClick(action));
            }
        });
    }

    /**
     * Backslashes are doubled before quotes are escaped; reversing the order would double the
     * backslash added to each quote. Example: O'Hare becomes O\'Hare, safe inside the
     * single-quoted argument.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Debug trace hook; intentionally does nothing.
    private void trace(String message) {
    }
}
