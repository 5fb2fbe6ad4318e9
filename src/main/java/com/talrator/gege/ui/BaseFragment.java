/*
 * Base for fragments that pair with a presenter and share common plumbing: a connectivity
 * receiver, optional EventBus registration, camera and location permission requests, a
 * network-error ViewStub with a reload button, pull-to-refresh set-up and page tracking. Set-up
 * follows the lifecycle. onAttach stores the context, onCreate registers the receiver and builds
 * the presenter, onCreateView inflates or reuses the root and calls bindViews, and
 * onActivityCreated calls initViews. onDestroy undoes the registrations and detaches the
 * presenter.
 */
package com.talrator.gege.ui;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;

import com.android.mglibrary.app.MGBaseFragment;
import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.OnReloadListener;
import com.talrator.gege.ui.view.impl.LoginActivity;
import com.talrator.gege.ui.widget.HomeFragmentPtrHeader;
import com.talrator.gege.util.ConnectionChangeReceiver;
import com.talrator.gege.util.UmengUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class BaseFragment<ViewType extends IBaseView, PresenterType extends BasePresenter>
        extends MGBaseFragment implements IBaseView {

    private static final String logTag = "BaseFragment";

    /**
     * Set in onAttach; the receiver, permission checks, toasts and header all read it, so none of
     * them can run before attach.
     */
    protected Context context;
    protected final String pageName = this.getClass().getSimpleName();
    /**
     * Registered on the application context in onCreate and unregistered from it in onDestroy.
     */
    private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();
    /**
     * Kept across onCreateView calls so that the same inflated hierarchy is reused when the
     * retained fragment's view is recreated.
     */
    private View rootView;
    protected PresenterType presenter;
    private ViewStub networkErrorStub; // 统一的错误提示界面

    /**
     * Subclasses override this and createView; with the default null there is no presenter, and
     * the network callbacks do nothing.
     */
    public PresenterType createPresenter() {
        return null;
    }

    public ViewType createView() {
        return null;
    }

    private void initPresenter() {
        presenter = createPresenter();
        ViewType view = createView();
        // The presenter is stored even when no view is given, but it is attached only when both
        // exist.
        if (presenter != null && view != null) {
            presenter.attachView(view);
        }
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The application context keeps the registration from holding the activity; onDestroy must
        // unregister through that same application context.
        context.getApplicationContext().registerReceiver(connectionReceiver, filter);
        connectionReceiver.setConnectionChangeListener(new ConnectionChangeReceiver.ConnectionChangeListener() {
            @Override
            public void onConnected() {
                if (presenter != null) {
                    presenter.onNetworkConnected();
                }
            }

            @Override
            public void onDisconnected() {
                if (presenter != null) {
                    presenter.onNetworkDisconnected();
                }
            }
        });
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews(View rootView);

    protected abstract void initViews();

    protected void onCameraPermissionGranted(){
    }

    /**
     * Below Android 6.0 permissions are granted at install, so the granted callback runs at once.
     * On newer versions the answer arrives in onRequestPermissionsResult under request code 100.
     */
    protected void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                onCameraPermissionGranted();
            }
        } else {
            onCameraPermissionGranted();
        }
    }

    protected void onLocationPermissionGranted(){
    }

    protected void onLocationPermissionDenied() {
    }

    protected void requestLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarsePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarsePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            } else {
                onLocationPermissionGranted();
            }
        } else {
            onLocationPermissionGranted();
        }
    }

    protected boolean usesEventBus() {
        return false;
    }

    public int getHeaderResId(){
        return 0;
    }

    /**
     * 是否有网络连接
     * @return 是否有网络
     */
    protected boolean isNetworkAvailable(){
        return MGDeviceInfoUtil.isNetworkAvailable(context);
    }

    /**
     * 隐藏通用的网络错误界面
     */
    protected void hideNetworkError(){
        if (networkErrorStub != null){
            networkErrorStub.setVisibility(View.GONE);
        }else {
            MGLogUtil.logError(logTag,"未找到networkErrorStub");
        }
    }

    protected void onCameraPermissionDenied() {
        MGToastUtil.show(R.string.permission_camera_denied);
    }

    protected final void setActivityViews(View statusBar,View... views) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).addStatusBarHeight(statusBar, views);
        }
    }

    protected void showNotConnectedToast() {
        MGToastUtil.show(R.string.connected_first);
    }

    // 仅在 API 19 及以上调用
    protected void setupStatusBar() {
    }

    public int[] getExtraViewIds() {
        return new int[0];
    }

    /**
     * The host activity is finished after login starts, so going back does not return to it.
     */
    public void goToLogin() {
        MGAppUtil.startActivity(getActivity(), LoginActivity.class);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // usesEventBus must give the same answer for the fragment's whole life, since onDestroy
        // asks again to decide whether to unregister.
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
        // With the instance retained, presenter, receiver and rootView survive configuration
        // changes, and onCreate and onDestroy run once for the instance rather than once per
        // activity.
        setRetainInstance(true);
        registerConnectionReceiver();
        initPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates with no parent. Later calls reuse rootView and remove every
        // child from its old parent, rootView included, so it can be returned and attached again.
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutResId(), null);
        } else {
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
        // bindViews and the stub lookup run on every call, including when rootView is reused.
        bindViews(rootView);
        networkErrorStub = rootView.findViewById(R.id.stub_network_error);
        if (Build.VERSION.SDK_INT >= 19) {
            setupStatusBar();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // Unregistering a receiver that is not registered throws; the exception is caught and
            // printed, so the presenter is still detached below.
            context.getApplicationContext().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.endPage(pageName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty grantResults array, which a cancelled request produces, counts as
                // denied. Only the first result is checked, since each request asks for a single
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    onCameraPermissionDenied();
                }
                break;
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted();
                } else {
                    onLocationPermissionDenied();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.startPage(pageName);
    }

    @Override
    public void showToast(String msg) {
        // Toasts are shown only through a BaseActivity host; with any other context the message is
        // dropped.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showToast(msg);
        }
    }

    public void showToastRes(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void setupSkipButton(View view, boolean hideSkip) {
        // img_skip is looked up inside the given view. When shown, a tap on it goes to login and
        // finishes the host.
        ImageView skipView = view.findViewById(R.id.img_skip);
        if (hideSkip) {
            skipView.setVisibility(View.GONE);
        } else {
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToLogin();
                }
            });
        }
    }

    protected void setupPtrLayout(PtrFrameLayout ptrLayout) {
        // Horizontal drags do not start a refresh. Loading stays visible for at least 1000 ms, the
        // header takes 300 ms to close, and the content moves with the header because it is not
        // pinned.
        ptrLayout.disableWhenHorizontalMove(true);
        HomeFragmentPtrHeader header = new HomeFragmentPtrHeader(context);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setLoadingMinTime(1000);
        ptrLayout.setDurationToCloseHeader(300);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setPinContent(false);
    }

    protected void setupReloadButton(final OnReloadListener listener) {
        if (networkErrorStub == null) {
            MGLogUtil.logError(logTag,"未找到networkErrorStub");
            return;
        }

        try {
            // A ViewStub can be inflated only once, and a later call throws. The catch then makes
            // the already inflated layout visible again through the stub, and the listener wired
            // on the first call stays in place.
            ViewGroup stubRootView = (ViewGroup) networkErrorStub.inflate();
            View reloadButton = stubRootView.findViewById(R.id.reload_btn);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload needs a connection; without one, a toast is shown and the error view
                    // stays up.
                    if (!isNetworkAvailable()) {
                        MGToastUtil.show(R.string.connected_first);
                        return;
                    }
                    hideNetworkError();
                    listener.onReload();
                }
            });
        } catch (Exception e) {
            networkErrorStub.setVisibility(View.VISIBLE);
        }
    }
}
