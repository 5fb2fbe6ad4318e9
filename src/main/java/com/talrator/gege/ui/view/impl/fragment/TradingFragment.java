/*
 * Shows a shopping web page in a WebView inside a pull-to-refresh layout, under a title bar with a
 * back icon, the page title, a city label and a cart button. bindViews binds the views, reads the
 * start URL from the arguments, configures the WebView with its clients and two JavaScript
 * bridges, and sets up pull-to-refresh. Inside TradingActivity it also loads the start URL at
 * once. Page callbacks feed updateTitleAndUrl, which sets mAtHomePage and mIsCartPage from the URL
 * and the title. Those flags, together with mCartCount from RefreshCartNumberEvent, decide which
 * title-bar views show and what the cart button does. EventBus events reload the start URL or
 * change the city.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.enums.OnReloadListener;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.presenter.TradingPresenter;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.activity.TradingActivity;
import com.talrator.gege.ui.view.ITradingView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.ShareDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.WebViewUtils;
import com.talrator.gege.util.customer.KFHelper;
import com.talrator.gege.util.helper.MogeJsInterface;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;
import com.talrator.gege.util.helper.WebJsInterface;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class TradingFragment extends BaseFragment<ITradingView, TradingPresenter> implements ITradingView {

    private static final String LOG_TAG = "TradingFragment";

    /**
     * Argument key that newInstanceWithUrl writes and readStartUrl reads.
     */
    public static final String START_URL_KEY = "startUrl";

    /**
     * The bound fields are package-visible so the view binder can assign them. They are null again
     * after onDestroyView unbinds.
     */
    @Bind(R.id.back_icon)
    FrameLayout mBackIcon;
    @Bind(R.id.web_view)
    WebView mWebView;
    @Bind(R.id.title)
    TextView mTxtTitle;
    @Bind(R.id.choose_city)
    TextView mTxtCity;
    @Bind(R.id.ptr)
    PtrFrameLayout mPtrFrameLayout;
    @Bind(R.id.goods_count)
    TextView mGoodsCount;
    @Bind(R.id.img_shop_cart)
    ImageView mImgShopCart;
    @Bind(R.id.shop_car)
    FrameLayout mShopCarRoot;
    @Bind(R.id.top_offset_view)
    View mTopOffsetView;
    /**
     * Built in code and added as a child of the WebView rather than bound from the layout.
     * onProgressChanged shows, hides and advances it.
     */
    private ProgressBar mProgressBar;
    /**
     * 是否在首页
     */
    private boolean mAtHomePage;
    /**
     * 商品起始页面 Url
     */
    private String mStartUrl = NetClient.tradingUrl;
    /**
     * 购物车商品数量
     */
    private int mCartCount = 0;
    /**
     * 是否在购物车首页
     */
    private boolean mIsCartPage = false;

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
        // This dereferences mTopOffsetView, so it must run after the views are bound. The spacer
        // takes the status bar's height so the title bar sits below it.
        mTopOffsetView.getLayoutParams().height = ViewUtil.getStatusBarHeight(getActivity());
        mTopOffsetView.setVisibility(View.VISIBLE);
    }

    private void addProgressBar() {
        // A determinate horizontal bar, 4 pixels high and as wide as the WebView, drawn over the
        // page with the app's progress drawable.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 进度条
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        mProgressBar.setLayoutParams(lp);
        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_states);
        mProgressBar.setProgressDrawable(drawable);
        mProgressBar.setIndeterminate(false);
        mWebView.addView(mProgressBar);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trading;
    }

    @OnClick({R.id.back_icon, R.id.choose_city, R.id.shop_car})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                // Back walks the WebView history first. Only when there is none, and only inside
                // TradingActivity, does it close the screen, so on other hosts the first page
                // ignores it.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else if (getActivity() instanceof TradingActivity) {
                    getActivity().finish();
                }
                break;
            case R.id.choose_city:
                UINavi.openChooseCity(context);
                break;
            case R.id.shop_car:
                // On the cart page the button calls the page's own clearShoppingCart script
                // function, posted to the WebView. On any other page it opens the cart URL.
                if (mIsCartPage) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:gegeAPI.clearShoppingCart()");
                        }
                    });
                } else {
                    mWebView.loadUrl(NetClient.tradingCartUrl);
                }
                break;
        }
    }

    @Override
    protected void bindViews(View view) {
        // Binding must come first because every following step uses the bound fields. readStartUrl
        // must also run before any load uses mStartUrl.
        ButterKnife.bind(this, view);
        readStartUrl();
        initWebView();
        initPullToRefresh();

        // Outside TradingActivity nothing is loaded here, so the first load comes from
        // pull-to-refresh or an EventBus event.
        if (getActivity() instanceof TradingActivity) {
            loadStartUrl();
            mTxtCity.setVisibility(View.GONE);

            FrameLayout flContainer = view.findViewById(R.id.fl_container);
            // Replaces the container's layout params with ones that fill the parent in both
            // directions.
            flContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void readStartUrl() {
        Bundle arg = getArguments();
        if (arg != null) {
            // With no arguments, no startUrl key or a null value under it, the default tradingUrl
            // is kept.
            mStartUrl = arg.getString(START_URL_KEY, mStartUrl);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onDestroyView() {
        // Detaches the WebView, removes its children including the progress bar, and destroys it
        // before unbinding. The unbind then nulls both fields, so the same block in onDestroy
        // finds them null and skips.
        if (mPtrFrameLayout != null && mWebView != null) {
            mPtrFrameLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Zoom is enabled by pinch only, since the on-screen zoom controls are turned off further
        // down. The user agent comes from FunctionUtils and the default text encoding is UTF-8.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString(FunctionUtils.getUserAgent());
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hardware back goes to the previous page while history exists. Otherwise it
                // returns false, so the key passes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not handled in the WebView. The URL is handed to whichever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        // The progress bar and settings are in place and cookies are synced before the clients and
        // bridges are attached, so every later load has them.
        addProgressBar();
        initWebSettings();
        WebViewUtils.syncWebViewCookies(mWebView, context);

        initWebClients();

        MogeJsInterface mii = new MogeJsInterface(context);
        // Page scripts reach the app through two named objects, mogeObject here and JSInterface
        // below.
        mWebView.addJavascriptInterface(mii, "mogeObject");
        WebJsInterface webjsinterface = new WebJsInterface(context);
        webjsinterface.setOnRefreshCartItemListener(new WebJsInterface.OnRefreshCartItemListener() {
            @Override
            public void onCartItemRefresh(int count) {
                // The count is posted on EventBus, so it reaches this fragment's onEvent for
                // RefreshCartNumberEvent and any other subscriber.
                EventBus.getDefault().post(new Event.RefreshCartNumberEvent(count));
            }
        });

        webjsinterface.setOnShowDeleteDialogListener(new WebJsInterface.OnShowDeleteDialogListener() {
            @Override
            public void onDeleteDialogRequested(final String title) {
                // JavaScript bridge calls arrive on a background thread, so the dialog is posted
                // to the WebView to run on the UI thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        showDeleteDialog(title);
                    }
                });
            }
        });

        webjsinterface.setOnCustomerServiceClick(new WebJsInterface.Action() {
            @Override
            public void call() {
                KFHelper.getInstance().openCustomerService(getActivity());
            }
        });

        webjsinterface.setOnShareCallback(new WebJsInterface.OnShareCallback() {
            @Override
            public void onShare(String title, String desc, String url, String img) {
                // Builds a share dialog from the page's title, description, link and image URL.
                new ShareDialog.Builder(getActivity())
                        .setUrl(url)
                        .setTitle(title)
                        .setText(desc)
                        .setImageUrl(img)
                        .build()
                        .show();
            }
        });

        mWebView.addJavascriptInterface(webjsinterface, "JSInterface");
    }

    private void loadStartUrl() {
        // History is cleared first so back cannot return to pages from before the reload. Without
        // network, a reload listener is passed to setupReloadButton instead, and that listener
        // loads the start URL.
        mWebView.clearHistory();
        if (!TextUtils.isEmpty(mStartUrl) && mWebView != null) {
            if (isNetworkAvailable()) {
                mWebView.loadUrl(mStartUrl);
            } else {
                setupReloadButton(new OnReloadListener() {
                    @Override
                    public void onReload() {
                        mWebView.loadUrl(mStartUrl);
                    }
                });
            }
        }

        // The refresh indicator is ended in every case, even when nothing was loaded.
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }
    }

    private void initPullToRefresh() {
        setupPtrLayout(mPtrFrameLayout);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content can be pulled down, that is, when the
                // WebView is scrolled to its top. The refresh then reloads the start URL, not the
                // current page.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadStartUrl();
            }
        });
    }

    private void initWebClients() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                // Callbacks can arrive after the fragment is detached. Returning early keeps view
                // and context work off a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Offline, the reload listener reloads the current page rather than the start URL.
                if (!isNetworkAvailable()) {
                    setupReloadButton(new OnReloadListener() {
                        @Override
                        public void onReload() {
                            view.reload();
                        }
                    });
                } else {
                    // At 100 the bar hides. Any other value shows it; for example, 40 fills 40 of
                    // the default maximum of 100.
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                    CrashReport.setJavascriptMonitor(mWebView, true);
                    super.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!isAdded()) {
                    return;
                }
                // Both this and onPageFinished pass the title and URL to updateTitleAndUrl, so the
                // title bar follows whichever arrives.
                String url = view.getUrl();
                MGLogUtil.log(LOG_TAG, "title >>>>>>> " + title + "\n url >>>>>" + url);
                updateTitleAndUrl(title, url);
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isAdded()) {
                    return;
                }
                MGLogUtil.log(LOG_TAG, "onPageFinished >>>>>>> " + view.getTitle() + "\n url >>>>>" + url);
                updateTitleAndUrl(view.getTitle(), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer and the page reloads. This check runs before the
                // isAdded check, so it applies even when detached.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                    return true;
                }

                // When detached, returning false lets the WebView load the URL itself.
                if (!isAdded()) {
                    return false;
                }

                // Links to other hosts open in an external app if an activity resolves the intent,
                // and are dropped otherwise. Either way the WebView does not load them.
                if (!isTrustedUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                }

                MGLogUtil.log(LOG_TAG, "override title >>>>>>>" + view.getTitle() + "\n url>>>>" + url);
                // Links on the accepted hosts are loaded explicitly in this WebView, and returning
                // true stops a second default load.
                mWebView.loadUrl(url);
                return true;
            }
        });
    }

    private boolean isTrustedUrl(String url) {
        // A URL is accepted only when its host matches, ignoring case, the host of
        // NetClient.tradingUrl or of mStartUrl. Opaque URIs such as mailto: have no host and are
        // rejected.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(NetClient.tradingUrl).getHost())
                || (!TextUtils.isEmpty(mStartUrl) && host.equalsIgnoreCase(Uri.parse(mStartUrl).getHost()));
    }

    private void showDeleteDialog(final String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // The page's title string becomes the dialog message. Confirm reports back by calling the
        // page's tellJSUserAlertResult script function. Cancel only closes the dialog, so the page
        // is told nothing.
        builder.setCancelable(true).setMessage(title)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWebView.loadUrl("javascript:gegeAPI.tellJSUserAlertResult()");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public static BaseFragment newInstance() {
        return new TradingFragment();
    }

    public static BaseFragment newInstanceWithUrl(String startUrl) {
        // The URL is stored under START_URL_KEY, and readStartUrl picks it up when the views are
        // bound.
        TradingFragment tabFragmentTrading = new TradingFragment();
        Bundle arg = new Bundle();
        arg.putString(START_URL_KEY, startUrl);
        tabFragmentTrading.setArguments(arg);
        return tabFragmentTrading;
    }

    public void onEvent(final Event.RefreshCartNumberEvent event) {
        // Posted to the WebView so the view changes run on the UI thread even when the event comes
        // from the bridge thread. Examples: off the cart page, a count of 3 shows the cart icon
        // and a badge of 3, and a count of 0 hides the badge. On the cart page, a count of 0 hides
        // the clear-cart icon. A count of -1 hides the whole button.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mCartCount = event.getCount();
                if (mCartCount < 0) {
                    mShopCarRoot.setVisibility(View.INVISIBLE);
                } else {
                    mShopCarRoot.setVisibility(View.VISIBLE);
                    if (!mIsCartPage) {
                        mImgShopCart.setVisibility(View.VISIBLE);
                        mImgShopCart.setImageResource(R.drawable.ic_shop_car);
                        mGoodsCount.setVisibility(mCartCount <= 0 ? View.GONE : View.VISIBLE);
                        mGoodsCount.setText(String.valueOf(mCartCount));
                    } else {
                        // 隐藏或者显示清空购物车
                        mImgShopCart.setVisibility(mCartCount == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * This and the next two handlers reload the start URL, which also clears the history.
     */
    public void onEvent(Event.WebViewBackEvent event) {
        loadStartUrl();
    }

    public void onEvent(Event.UpdateCityChoiceEvent event) {
        // The label is updated before the reload so the new city shows at once.
        setCityName(event.getCityName());
        loadStartUrl();
    }

    public void onEvent(Event.RefreshTradingFragmentEvent event) {
        loadStartUrl();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only while the fragment is visible, whatever hidden says. The label is refreshed
        // from PersistentData and falls back to a fixed default city when none is stored.
        if (isVisible()) {
            String currentCity = PersistentData.getInstance().getCityName();
            if (TextUtils.isEmpty(currentCity)) {
                setCityName("南京");
            } else {
                setCityName(currentCity);
            }
        }
    }

    /**
     * 若城市名后带有“市”，则去掉后缀
     */
    private void setCityName(String currentCity) {
        if (!TextUtils.isEmpty(currentCity)) {
            // Only a 市 whose first occurrence is the last character is removed, so 南京市 becomes 南京.
            // A name with 市 earlier as well is left unchanged.
            if (currentCity.contains("市") && currentCity.indexOf("市") == currentCity.length() - 1) {
                currentCity = currentCity.replace("市", "");
            }
        }
        mTxtCity.setText(currentCity);
    }

    /**
     * 更新标题和地址
     */
    private void updateTitleAndUrl(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL never counts as the home page.
            mAtHomePage = false;
        } else {
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(0, index);
            }
            String currentUrl = url.replace("http://", "").replace("https://", "");
            String tradingUrl = NetClient.tradingUrl.replace("http://", "").replace("https://", "");
            String tradingNoOrderUrl = NetClient.tradingEmptyUrl.replace("http://", "");
            mAtHomePage = currentUrl.equals(tradingUrl)
                    || currentUrl.equals(tradingNoOrderUrl);
        }
        if (mAtHomePage) {
            // History is cleared at home, so back from there closes TradingActivity instead of
            // returning to earlier pages.
            mWebView.clearHistory();
        }
        mTxtTitle.setText(title);
        // In TradingActivity the back icon always shows. Elsewhere the home page shows the city
        // label instead of the back icon.
        if (getActivity() instanceof TradingActivity) {
            mBackIcon.setVisibility(View.VISIBLE);
        } else {
            mBackIcon.setVisibility(mAtHomePage ? View.GONE : View.VISIBLE);
            mTxtCity.setVisibility(mAtHomePage ? View.VISIBLE : View.GONE);
        }


        // The cart page is detected by an exact match on its title. There the button becomes a
        // clear-cart icon, which hides when mCartCount is 0.
        mIsCartPage = !TextUtils.isEmpty(title) && title.equals("购物车");
        if (mIsCartPage) {
            mShopCarRoot.setVisibility(View.VISIBLE);
            mGoodsCount.setVisibility(View.GONE);
            mImgShopCart.setImageResource(R.drawable.ic_clear_cart);
            mImgShopCart.setVisibility(mCartCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Same teardown as onDestroyView. It only acts if both fields are still set.
        if (mPtrFrameLayout != null && mWebView != null) {
            mPtrFrameLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 支付页点击取消支付
        String title = mWebView.getTitle();
        if (!TextUtils.isEmpty(title) && title.equals("选择支付方式")) {
            UIHelper.openUrl(context, WebJsInterface.mCancelUrl);
        }


    }
}
