/*
 * Base activity that ties an MVP presenter to its view, builds a shared header bar (back button,
 * title, left text, right text or icon), watches connectivity, shows a network-error placeholder,
 * and routes runtime permission results to per-permission hooks by request code. onCreate creates
 * and attaches the presenter, runs initialize(), optionally registers with EventBus, registers the
 * connectivity receiver and creates the push plugin interface. onDestroy undoes the EventBus
 * registration, the receiver and the presenter attachment. Subclasses switch features on by
 * overriding boolean hooks. The header setters use fields that initViews fills, so they assume
 * initViews has already run against a layout containing those views.
 */
package com.talrator.gege.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.android.mglibrary.app.MGBaseActivity;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.enums.OnReloadListener;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.HomeFragmentPtrHeader;
import com.talrator.gege.util.ConnectionChangeReceiver;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UIHelper;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * ViewType is the view interface handed to the presenter in initPresenter, and PresenterType is
 * bound to that same view type, so attachView is type-checked.
 */
public abstract class BaseActivity<ViewType extends IBaseView, PresenterType extends BasePresenter<ViewType>> extends MGBaseActivity implements IBaseView {

    /**
     * Sentinel for setBackIcon and setRightIcon: passing it hides the area instead of loading an
     * image.
     */
    protected static final int NO_RES_ID = -1;
    public FrameLayout backLayout;
    /**
     * Set to this in onCreate and null before then, so isNetworkConnected and setupPtrHeader only
     * work from onCreate on.
     */
    protected Activity activity;
    protected PresenterType presenter;
    public FrameLayout rightImageLayout;
    private FrameLayout rightLayout;
    private ImageView rightImage;
    private ImageView backImage;
    private TextView titleView;// 头部居中
    private TextView leftText;
    private TextView rightText;

    /**
     * 网络错误时展示的View
     */
    private ViewStub networkErrorStub;

    private boolean statusBarApplied;
    private View networkErrorView;
    private View contentView;
    /**
     * 回调接口，无论是否授权，都用于告诉调用它的地方，是否执行过
     */
    private CheckPermissionCallback permissionCallback;

    /**
     * JPush 插件总接口。
     */
    private JPluginPlatformInterface pluginInterface;


    /**
     * Shared watcher that subclasses attach to their own input fields; it forwards onTextChanged
     * to onInputTextChanged and afterTextChanged to onEditableTextChanged, and ignores
     * beforeTextChanged.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onInputTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            onEditableTextChanged(s);
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; its listener forwards connect and
     * disconnect events to the overridable hooks below.
     */
    private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();

    /**
     * 头部控件的点击监听
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back frame and the left text both end in goBack; ids not listed here do nothing.
            // setRightClickListener replaces this listener on the right area, after which
            // onRightClick no longer fires.
            switch (v.getId()) {
                case R.id.fl_back:
                    goBack();
                    break;

                case R.id.txt_headerLeft:
                    goBack();
                    break;

                case R.id.tv_header_middle_title:
                    onTitleClick();
                    break;

                case R.id.fl_header_right:
                    onRightClick();
                    break;
            }

        }
    };

    /**
     * 获取权限所属权限组的名称
     */
    private String getPermissionLabel(String permission) {
        // Resolves the permission to its group and returns the group's display label. If either
        // lookup throws NameNotFoundException it returns null, and showPermissionSettingsDialog
        // then shows no dialog.
        try {
            PackageManager pm = getPackageManager();
            PermissionInfo permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);

            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(permInfo.group, PackageManager.GET_META_DATA);
            return (String) pgi.loadLabel(pm);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both factories return null by default; the presenter is attached only when both are
     * non-null, so a subclass that overrides only createPresenter gets a presenter with no view
     * attached. This runs before initialize() so initialize can already use the presenter.
     */
    private void initPresenter() {
        presenter = createPresenter();
        ViewType view = createView();
        if (presenter != null && view != null) {
            presenter.attachView(view);
        }
    }

    /**
     * When true, initViews shows the network-error view if the device is offline at that moment;
     * that also needs getNetworkErrorTargetId to return a positive id.
     */
    protected boolean shouldCheckNetwork() {
        return false;
    }

    /**
     * 子类可重写此方法初始化所有界面元素、数据等；
     */
    protected void initialize() {
    }

    /**
     * Read by dispatchTouchEvent on every ACTION_DOWN.
     */
    protected boolean hideKeyboardOnTouch() {
        return false;
    }

    /**
     * Read in both onCreate and onDestroy, so it must return the same value both times for
     * registration and unregistration to pair up.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * When true, onCreate sets the translucent status flag and the first onResume pushes the
     * header down by the status bar height.
     */
    protected boolean useTranslucentStatusBar() {
        return false;
    }

    /**
     * 请在此编写文本输入框的输入变化时的处理工作；
     */
    protected void onEditableTextChanged(Editable s) {
    }

    protected void onInputTextChanged(CharSequence s, int start, int before, int count) {
    }

    protected void onRightClick() {
    }

    /**
     * Factory hooks for initPresenter; both default to null, which leaves the activity without a
     * presenter.
     */
    public PresenterType createPresenter() {
        return null;
    }

    public ViewType createView() {
        return null;
    }

    /**
     * Listens for the connectivity change broadcast; the receiver reports connect and disconnect,
     * which are forwarded to onNetworkConnected and onNetworkDisconnected.
     */
    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
        connectionReceiver.setConnectionChangeListener(new ConnectionChangeReceiver.ConnectionChangeListener() {
            @Override
            public void onConnected() {
                onNetworkConnected();
            }

            @Override
            public void onDisconnected() {
                onNetworkDisconnected();
            }
        });

    }

    protected void onNetworkConnected() {
    }

    protected void onNetworkDisconnected() {
    }

    /**
     * Does nothing unless getNetworkErrorTargetId returns a positive id. The content view and the
     * error view are looked up or inflated once and cached, so later calls only swap visibility.
     */
    private void showNetworkErrorView() {
        int targetId = getNetworkErrorTargetId();
        if (targetId > 0) {
            if (contentView == null) {
                contentView = findViewById(targetId);
            }
            if (networkErrorView == null) {
                networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_error_view, null);
                Button button = networkErrorView.findViewById(R.id.reload_btn);
                // The error view is added to the content view's parent. addView without params
                // gives the parent's default params type, so the RelativeLayout cast holds. Each
                // rule is copied by index because the index is the verb constant; for example
                // rules[RelativeLayout.BELOW] holds the anchor id, so the error view takes the
                // same place as the content.
                if (contentView.getParent() instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    ((RelativeLayout) contentView.getParent()).addView(networkErrorView);
                    RelativeLayout.LayoutParams networkErrorLayoutParams = (RelativeLayout.LayoutParams) networkErrorView.getLayoutParams();

                    int[] rules = layoutParams.getRules();
                    for (int verb = 0; verb < rules.length; verb++) {
                        networkErrorLayoutParams.addRule(verb, rules[verb]);
                    }

                } else if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).addView(networkErrorView);
                }

                // While offline the button only shows a toast and keeps the error view. Otherwise
                // onNetworkReload runs first, then the content view is shown again.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isNetworkConnected()) {
                            MGToastUtil.show(R.string.connected_first);
                            return;
                        }
                        onNetworkReload();
                        networkErrorView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Runs on every call, including when the views were built earlier, so a repeated call
            // simply shows the error view again.
            contentView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    protected void onNetworkReload() {

    }

    /**
     * Default 0 turns the network-error view off, because showNetworkErrorView needs an id greater
     * than 0.
     */
    protected int getNetworkErrorTargetId() {
        return 0;
    }

    protected boolean isNetworkConnected() {
        return MGDeviceInfoUtil.isNetworkAvailable(activity);
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     */
    public boolean hasWriteStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each header view is optional, and the null checks let layouts without a header work.
     * setBackIcon, setRightIcon, setLeftText, setRightText and setHeaderEnabled use these fields
     * without null checks, so they need the matching views in the layout.
     */
    @CallSuper
    protected void initViews() {
        backLayout = findViewById(R.id.fl_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(headerClickListener);
        }
        //居中的标题
        titleView = findViewById(R.id.tv_header_middle_title);
        if (titleView != null) {
            titleView.setOnClickListener(headerClickListener);
        }
        rightLayout = findViewById(R.id.fl_header_right);

        rightText = findViewById(R.id.txt_headerRight);

        rightImage = findViewById(R.id.image_headerRight);
        if (rightLayout != null) {
            rightLayout.setOnClickListener(headerClickListener);
        }
        backImage = findViewById(R.id.img_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(headerClickListener);
        }
        //居右的 image
        rightImageLayout = findViewById(R.id.fl_headerRightImage);

        leftText = findViewById(R.id.txt_headerLeft);
        if (leftText != null) {
            leftText.setOnClickListener(headerClickListener);
        }

        // The stub is kept for setOnReloadListener. The offline check runs last, so the header
        // views are already bound when the error view replaces content.
        networkErrorStub = findViewById(R.id.stub_network_error);
        if (shouldCheckNetwork() && !isNetworkConnected()) {
            showNetworkErrorView();
        }

    }

    /**
     * 返回动作
     */
    protected void goBack() {
        finish();
    }

    protected void onTitleClick() {
    }

    /**
     * 按下时按需收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and only if the touch falls outside the focused view. The
        // event still goes to super, so normal touch handling continues.
        if (hideKeyboardOnTouch() && event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (InputMethodUtils.isTouchOutsideView(currentFocus, event)) {
                InputMethodUtils.hideKeyboard(currentFocus, this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The system back key also reaches goBack, so subclasses that override goBack see it as well
     * as the header back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window flag only. The header height adjustment waits for the first onResume.
        if (useTranslucentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        activity = this;
        // The presenter exists before initialize() runs, and EventBus registration happens after
        // it.
        initPresenter();
        initialize();
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }

        registerConnectionReceiver();

        // Reset so the first onResume applies the header inset. The push plugin interface created
        // next is used by onStart, onStop and onActivityResult.
        statusBarApplied = false;
        // 创建 JPluginPlatformInterface 实例
        pluginInterface = new JPluginPlatformInterface(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: EventBus, then the receiver, then the presenter.
        super.onDestroy();
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        // unregisterReceiver throws if the receiver is not registered; the exception is logged so
        // onDestroy still reaches detachView.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return the latest one, not the one that
        // first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Push pause and resume calls are made only once the privacy flag is set. Analytics pause
        // and resume run on every pause and resume.
        if (PersistentData.getInstance().isPrivacyShow()) {
            JPushInterface.onPause(this);
        }
        UmengUtil.pauseTracking(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes: 100 camera, 101 coarse location, 102 call phone, 103 write storage (sent
        // to the stored callback), 104 read storage, 106 install packages. Only the first result
        // is read because each request asks for one permission. An empty grantResults, as when the
        // request is interrupted, counts as denied. Denied camera, location and phone permissions
        // open the settings dialog; the others go to their denied hooks.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted();
                } else {
                    showLocationPermissionDialog();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCallPhonePermissionGranted();
                } else {
                    showCallPhonePermissionDialog();

                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    notifyPermissionGranted();
                } else {
                    notifyPermissionDenied();
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    showCameraPermissionDialog();
                }
                break;
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                } else {
                    onStoragePermissionDenied();
                }
                break;
            case 106:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onInstallPermissionGranted();
                } else {
                    onInstallPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10001 is passed on to the push plugin; all other results go only to
        // super.
        if (requestCode == 10001) {
            pluginInterface.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stops the inset from being applied on every resume. addStatusBarHeight adds to
        // the current height and padding, so a second pass would grow the header again.
        if (!statusBarApplied && useTranslucentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyHeaderInset();
            statusBarApplied = true;
        }
        if (PersistentData.getInstance().isPrivacyShow()) {
            JPushInterface.onResume(this);
        }
        UmengUtil.resumeTracking(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The push plugin follows the activity's start and stop callbacks.
        pluginInterface.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        pluginInterface.onStop(this);
    }

    /**
     * Applies only when the header container and the centered title both exist and are visible.
     * The header gains the status bar height and the same top padding; the title gets the extra
     * padding too. For example, with a 144px header and a 72px status bar, the header becomes
     * 216px with 72px more top padding.
     */
    protected void applyHeaderInset() {
        if (useTranslucentStatusBar()) {
            View generalHeader = findViewById(R.id.rl_general_header);
            View headerTitle = findViewById(R.id.tv_header_middle_title);
            if (generalHeader != null && headerTitle != null
                    && generalHeader.getVisibility() == View.VISIBLE
                    && headerTitle.getVisibility() == View.VISIBLE) {
                addStatusBarHeight(generalHeader, generalHeader, headerTitle);
            }
        }
    }

    @Override
    public void showToast(String msg) {
        // One Toast is kept on the application and reused, so quick calls replace the text rather
        // than queueing new toasts. The first call creates it. Other Application types get a fresh
        // toast each time.
        if (getApplication() instanceof AppApplication) {
            AppApplication application = (AppApplication) getApplication();
            if (application.toast == null) {
                application.toast = Toast.makeText(getApplicationContext(), msg, Toast
                        .LENGTH_SHORT);
            }
            application.toast.setText(msg);
            application.toast.show();
        } else {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the string resource and shows it through the reusing showToast above.
     */
    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    protected void showConnectFirstToast() {
        MGToastUtil.show(R.string.connected_first);
    }

    /**
     * Horizontal drags do not start a pull. The loading state lasts at least 1000 ms, and the
     * header closes in 1500 / 5 = 300 ms. With pinContent false, the content moves down with the
     * header.
     */
    protected void setupPtrHeader(PtrFrameLayout frame) {
        frame.disableWhenHorizontalMove(true);
        HomeFragmentPtrHeader header = new HomeFragmentPtrHeader(activity);
        frame.addPtrUIHandler(header);
        frame.setLoadingMinTime(1000);
        frame.setDurationToCloseHeader(1500 / 5);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setPinContent(false);
    }

    /**
     * Used by onRequestPermissionsResult when the camera request (code 100) is denied.
     */
    protected void showCameraPermissionDialog() {
        showPermissionSettingsDialog(Manifest.permission.CAMERA);

    }

    /**
     * 提示用户拨打电话权限被拒绝，并引导用户开启
     */
    protected void showCallPhonePermissionDialog() {
        showPermissionSettingsDialog(Manifest.permission.CALL_PHONE);

    }

    /**
     * 提示用户定位权限被拒绝，并引导用户开启
     */
    protected void showLocationPermissionDialog() {
        showPermissionSettingsDialog(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 打开权限设置的对话框
     */
    private void showPermissionSettingsDialog(String permission) {
        // With no label, or an empty one, no dialog is shown. Otherwise the label is placed
        // between the fixed prefix and suffix of the message.
        String permissionLabel = getPermissionLabel(permission);
        if (!TextUtils.isEmpty(permissionLabel)) {
            String msg = "请到设置中心打开";
            showConfirmDialog(msg + permissionLabel + "权限");
        }

    }

    /**
     * The positive button opens this app's system settings page and then dismisses; the negative
     * button only dismisses.
     */
    private void showConfirmDialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.openCurrentAppSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 设置头部右侧区域是否可点击
     */
    public void setHeaderEnabled(boolean enabled) {
        // Needs the right layout, text and image all to have been found by initViews.
        rightLayout.setEnabled(enabled);
        rightText.setEnabled(enabled);
        rightImage.setEnabled(enabled);
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * Null-safe wrapper, unlike getRightText, which may return null when the layout has no right
     * text view.
     */
    protected CharSequence getRightTextValue() {
        return rightText == null ? null : rightText.getText();
    }

    public void setRightClickListener(View.OnClickListener clickListener) {
        // Replaces the header click listener on the right area, so onRightClick is no longer
        // called after this.
        rightLayout.setOnClickListener(clickListener);
    }

    protected void setHeaderTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Passes an int to TextView.setText, which treats it as a string resource id.
     */
    protected void setHeaderTitleRes(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 返回按钮的图标，传 NO_RES_ID 时隐藏返回按钮
     */
    protected void setBackIcon(int resId) {
        // Any id other than NO_RES_ID shows the back frame and sets its image.
        if (resId != NO_RES_ID) {
            backLayout.setVisibility(View.VISIBLE);
            backImage.setImageResource(resId);
        } else {
            backLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 居右的图标，传 NO_RES_ID 时隐藏右侧区域
     */
    protected void setRightIcon(int resId) {
        // Showing an icon hides the right text. Hiding the icon hides the whole right area, text
        // included.
        if (resId != NO_RES_ID) {
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            rightImage.setImageResource(resId);
        } else {
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 居左的文字
     */
    protected void setLeftText(String text) {
        // Non-empty text replaces the back frame, which is hidden. Empty text hides only the text
        // and leaves the back frame as it is.
        if (TextUtils.isEmpty(text)) {
            leftText.setVisibility(View.GONE);
        } else {
            backLayout.setVisibility(View.GONE);
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
        }
    }

    /**
     * 居右的文字
     */
    protected void setRightText(String text) {
        // Empty text hides the whole right area. Non-empty text shows the area and the text and
        // hides the icon, so text and icon never show together.
        if (TextUtils.isEmpty(text)) {
            rightLayout.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
            rightText.setText(text);


        }
    }

    /**
     * Throws if initViews found no stub. ViewStub.inflate works only once, so a second call throws
     * and the catch shows the layout again; after inflation the stub passes visibility changes on
     * to the inflated view.
     */
    protected void setOnReloadListener(final OnReloadListener listener) {
        if (networkErrorStub == null) {
            throw new IllegalArgumentException("未找到networkErrorStub");
        }
        try {
            ViewGroup viewGroup = (ViewGroup) networkErrorStub.inflate();
            viewGroup.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    // While offline the error layout stays and only a toast is shown. Otherwise
                    // the layout is hidden before the listener reloads.
                    if (!isNetworkConnected()) {
                        MGToastUtil.show(R.string.connected_first);
                        return;
                    }
                    networkErrorStub.setVisibility(View.GONE);
                    listener.onReload();
                }
            });

        } catch (Exception e) {
            //已经初始化了
            networkErrorStub.setVisibility(View.VISIBLE);
        }

    }

    protected void onCallPhonePermissionGranted() {
    }

    protected void onCameraPermissionGranted() {
    }

    protected void onStoragePermissionGranted() {
    }

    protected void onLocationPermissionGranted() {
    }

    protected void onInstallPermissionGranted() {
    }

    protected void onStoragePermissionDenied() {
    }

    protected void onInstallPermissionDenied() {
    }

    /**
     * The callback is stored before anything else and later receives exactly one of the two notify
     * calls: at once if the permission is already granted or the API is below 23, otherwise
     * through request code 103. A null callback still triggers the system request but notifies
     * nobody.
     */
    public void requestWriteStoragePermission(CheckPermissionCallback callback) {
        permissionCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        103);
            } else {
                notifyPermissionGranted();
            }
        } else {
            notifyPermissionGranted();
        }
    }

    /**
     * Uses the framework requestPermissions, which needs API 23, so it sits behind the version
     * check. Its result still arrives in onRequestPermissionsResult with code 102.
     */
    protected void checkCallPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
            } else {
                onCallPhonePermissionGranted();
            }

        } else {
            onCallPhonePermissionGranted();
        }
    }

    protected void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                onCameraPermissionGranted();
            }
        } else {
            onCameraPermissionGranted();
        }
    }

    /**
     * From API 26, canRequestPackageInstalls reflects whether this app may install packages. When
     * it is false, REQUEST_INSTALL_PACKAGES is requested with code 106, and the result goes to the
     * install hooks.
     */
    protected void checkInstallPackagesPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// API 26 及以上需检查安装权限
            PackageManager pm = this.getPackageManager();
            boolean haveInstallPermission = pm.canRequestPackageInstalls();

            if (!haveInstallPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                .REQUEST_INSTALL_PACKAGES}
                        , 106);
            } else {
                onInstallPermissionGranted();
            }
        } else {
            onInstallPermissionGranted();
        }
    }

    /**
     * The result arrives with code 101. A denial leads to the location settings dialog.
     */
    protected void checkCoarseLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            } else {
                onLocationPermissionGranted();
            }
        } else {
            onLocationPermissionGranted();
        }
    }

    /**
     * The result arrives with code 104. A grant calls onStoragePermissionGranted, and a denial
     * calls onStoragePermissionDenied.
     */
    protected void checkReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        104);
            } else {
                onStoragePermissionGranted();
            }
        } else {
            onStoragePermissionGranted();
        }
    }

    /**
     * Clears the stored callback by calling requestWriteStoragePermission with null, which also
     * starts the system request if write storage is not yet granted.
     */
    protected void resetPermissionCallback() {
        requestWriteStoragePermission(null);
    }

    /**
     * The callback is cleared after one notification, so each request reports at most once.
     */
    protected void notifyPermissionGranted() {
        if (permissionCallback != null) {
            permissionCallback.onPermissionGranted();
            permissionCallback = null;
        }
    }

    protected void notifyPermissionDenied() {
        if (permissionCallback != null) {
            permissionCallback.onPermissionDenied();
            permissionCallback = null;
        }
    }

    /**
     * 给View设置特定的顶部高度
     *
     * @param view    目标view
     * @param targets 需要设置padding 的view. 可以为要加高的 view
     */
    protected final void addStatusBarHeight(View view, View... targets) {
        // Adds to the current height, so the view needs an explicit pixel height in its layout
        // params. The wrap and match constants are negative and would give a wrong result. Each
        // non-null target also gets the same amount added to its top padding.
        view.getLayoutParams().height += ViewUtil.getStatusBarHeight(this);

        if (targets != null && targets.length > 0) {
            for (View target : targets) {
                if (target != null) {
                    target.setPadding(target.getPaddingLeft(), target.getPaddingTop() + ViewUtil.getStatusBarHeight(this), target.getPaddingRight(), target.getPaddingBottom());
                }
            }
        }
    }

    /**
     * The user-agreement span covers the first match of its text and the privacy span covers the
     * last match. For example, in "Read A and B" with "A", start is 5 and end is 6. A missing or
     * empty term adds no span. Both spans use the primary color with no underline, and their
     * clicks fire only when the TextView has a LinkMovementMethod.
     */
    protected SpannableStringBuilder buildAgreementText(final String originText, final String inputUserAgreement, final String inputPrivateProtocol) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(originText);
        if (!TextUtils.isEmpty(inputUserAgreement)) {
            final int start = originText.indexOf(inputUserAgreement);
            final int end = inputUserAgreement.length() + start;
            if (start > -1) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        UIHelper.openUrl(BaseActivity.this, "https://m.appsite.example/static/html/use_term.html");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.colorPrimary));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        }
        if (!TextUtils.isEmpty(inputPrivateProtocol)) {
            final int start = originText.lastIndexOf(inputPrivateProtocol);
            final int end = inputPrivateProtocol.length() + start;
            if (start > -1) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        UIHelper.openUrl(BaseActivity.this, "https://m.appsite.example/static/html/use_privacy.html");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.colorPrimary));
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        }
        return builder;
    }

    /**
     * Used by requestWriteStoragePermission. Each stored callback gets one of these two calls and
     * is then dropped.
     */
    public interface CheckPermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();

    }


}
