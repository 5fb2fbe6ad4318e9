/*
 * Hosts the app's four main tabs as fragments stacked in one container and switches between them
 * by hiding all but one. A switch can come from the radio group or from a ReplaceFragmentEvent
 * posted on the event bus. onCreate binds the views, adds the fragments, checks for a version
 * update and loads the user config. The update flow runs through the base class permission hooks,
 * and forceUpdate decides whether a denied permission finishes the activity or only shows a toast.
 * onActivityResult routes results by request code to the install check or to the home and IM
 * fragments.
 */
package com.talrator.gege.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGJsonHelper;
import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.android.mglibrary.util.MGViewUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.CloseConfigModel;
import com.talrator.gege.service.PushHook;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.view.impl.fragment.HomeFragment;
import com.talrator.gege.ui.view.impl.fragment.IMFragment;
import com.talrator.gege.ui.view.impl.fragment.MeFragment;
import com.talrator.gege.ui.view.impl.fragment.TradingFragment;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;
import com.talrator.gege.util.helper.VersionUpdate;
import com.talrator.mgbtlibrary.BTHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ChooseBoardCallBack so that IMFragment can ask the activity to open the board
 * chooser.
 */
public class MainActivity extends BaseActivity implements IMFragment.ChooseBoardCallBack {

    private static final String TAG = "MainActivity";

    @Bind(R.id.img_im_guide)
    ImageView imgIMGuide;

    @Bind(R.id.rb_im)
    RadioButton rbIM;

    @Bind(R.id.rb_home)
    RadioButton rbHome;

    @Bind(R.id.rb_fruit)
    RadioButton rbFruit;

    @Bind(R.id.rb_me)
    RadioButton rbMe;

    @Bind(R.id.radio_group)
    RadioGroup radioGroup;

    //Fragment的容器id
    @Bind(R.id.fl_content)
    FrameLayout flContent;

    private FragmentManager fragmentManager = null;  // fragment控制器
    /**
     * Holds the transaction most recently started by showTab; it stays null until the first tab
     * switch, and onDestroy checks for that.
     */
    private FragmentTransaction transaction = null; // 事务

    /**
     * Each fragment is created once per activity instance. Its position in fragments must match
     * the TAB_ constants, because showTab indexes that list.
     */
    private BaseFragment homeFragment = HomeFragment.newInstance();
    private BaseFragment imFragment = IMFragment.newInstance(); // 圈子
    private BaseFragment tradingFragment = TradingFragment.newInstance(); // 杂货铺
    private BaseFragment meFragment = MeFragment.newInstance(); // 我的

    private List<Fragment> fragments; // 所有Fragment容器

    private VersionUpdate versionUpdate;

    /**
     * Static, so getCurrentTab can report the last shown tab without an activity reference, and
     * the value outlives this instance.
     */
    private static int currentTab;

    /**
     * Stays false until VersionUpdate reports a result through onUpdateResult.
     */
    private boolean forceUpdate;

    /**
     * The tab constants double as positions in fragments: home 0, IM 1, fruit (the trading
     * fragment) 2, me 3.
     */
    public static final int TAB_HOME = 0;

    public static final int TAB_IM = 1;

    public static final int TAB_FRUIT = 2;

    public static final int TAB_ME = 3;

    /**
     * Ensures showFruitTab posts the trading refresh event only on the first visit within this
     * activity instance.
     */
    private boolean hasRefreshedTrading = false;

    /**
     * Intent extra holding a URL or search text to open on resume; onResume clears it after
     * reading it.
     */
    public static final String EXTRA_URL = "URL";

    /**
     * Shown when install permission is denied. The cancel button finishes the activity only when
     * forceUpdate is set. Otherwise the user only gets a reminder toast.
     */
    private void showInstallPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("为了正常升级示例APP，请点击设置按钮，允许安装未知来源应用，本功能只限用于示例APP版本升级");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(DialogInterface dialog, int which) {
                openUnknownSourceSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate) {
                    finish();
                } else {
                    MGToastUtil.showToast("请允许安装权限，否则无法正常升级");
                }
            }
        });
        builder.create().show();
    }

    /**
     * Request code 1 is the code that onActivityResult maps to onInstallPermissionResult. The
     * package: URI points the settings screen at this app.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourceSettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 1);
    }

    /**
     * Handles the return from the unknown-sources settings screen. RESULT_OK goes straight to
     * installing. Any other result follows the same rule as the dialog's cancel button: finish
     * when the update is forced, otherwise show a toast.
     */
    private void onInstallPermissionResult(int resultCode){
        if (resultCode == RESULT_OK) {
            onInstallPermissionGranted();
        } else {
            if (forceUpdate) {
                finish();
            } else {
                MGToastUtil.showToast("请允许安装权限，否则无法正常升级");
            }
        }
    }

    /**
     * Shows the fragment at index and hides the other three in a single transaction; for example,
     * index 2 shows tradingFragment and hides positions 0, 1 and 3. The me and home tabs reload
     * their data each time they are shown. commitAllowingStateLoss lets the switch commit even
     * after state may have been saved, but that switch may then be lost on restore.
     */
    @SuppressLint("CommitTransaction")
    private void showTab(int index) {
        transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (index == i) {
                Fragment fragment = fragments.get(index);
                transaction.show(fragment);
                if (fragment instanceof MeFragment) {
                    ((MeFragment) fragment).loadFigures();
                }
                if(fragment instanceof HomeFragment)
                {
                    ((HomeFragment) homeFragment).loadCounts();
                }
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitAllowingStateLoss();
        // Set right after the commit is queued, so the value is the last index requested.
        currentTab = index;
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the trading tab and, on the first call only, posts RefreshTradingFragmentEvent so that
     * the trading data loads once.
     */
    private void showFruitTab() {
        showTab(TAB_FRUIT);
        if (!hasRefreshedTrading) {
            EventBus.getDefault().post(new Event.RefreshTradingFragmentEvent());
            hasRefreshedTrading = true;
        }
    }

    /**
     * All four fragments are added to fl_content in one transaction before any tab is shown, and
     * the list order fixes the tab indexes. The listeners are set before rbHome is checked, so
     * that check fires onCheckedChanged and showTab(TAB_HOME) hides the other three fragments.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.fl_content, homeFragment)
                .add(R.id.fl_content, imFragment)
                .add(R.id.fl_content, tradingFragment)
                .add(R.id.fl_content, meFragment)
                .commit();
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(imFragment);
        fragments.add(tradingFragment);
        fragments.add(meFragment);

        setTabListeners();

        rbHome.setChecked(true);

        showImGuide();

        PushHook.init(activity);
    }

    /**
     * Without a network connection it shows a toast and returns, so no VersionUpdate is created
     * and forceUpdate stays false.
     */
    private void checkVersionUpdate() {
        if (!isNetworkConnected()) {
            MGToastUtil.showToast(R.string.network_exception);
            return;
        }
        // The force flag from onUpdateResult decides whether declining the install later closes the
        // activity.
        versionUpdate = new VersionUpdate(this, new VersionUpdate.UpdateResultListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onStatus(int progress) {

            }

            @Override
            public void onUpdateResult(boolean force) {
                forceUpdate = force;
                resetPermissionCallback();
            }
        });
    }

    /**
     * Shows the IM guide only while the stored flag is unset, and places it at three eighths of
     * the screen width; for example, a width of 1080 px gives 1080 * 3 / 8 = 405 px of left
     * margin. The flag is saved as soon as the guide is shown, so later launches skip it.
     */
    private void showImGuide() {
        if (PersistentData.getInstance().isImGuideShow()) {
            return;
        }
        imgIMGuide.setVisibility(View.VISIBLE);
        PersistentData.getInstance().setImGuideShow(true);

        DisplayMetrics dm = MGViewUtil.getDisplayMetrics(activity);
        int w = dm.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgIMGuide.getLayoutParams();
        lp.leftMargin = w * 3 / 8 ;
    }

    /**
     * Tab switching is handled entirely by the group's checked-change listener. The IM button's
     * own click listener only posts DoubleTapToTopEvent when the IM fragment is already visible
     * and FunctionUtils reports a repeated click within 1000 ms.
     */
    private void setTabListeners() {

        rbIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imFragment.isVisible() && FunctionUtils.isRepeatedClick(1000)) {
                    MGLogUtil.logMessage(TAG, "isFastDoubleClick");
                    EventBus.getDefault().post(new Event.DoubleTapToTopEvent());
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every case except home also records a tracking event. The fruit tab goes through
                // showFruitTab so its one-time refresh happens.
                switch (checkedId) {
                    case R.id.rb_home:
                        showTab(TAB_HOME);
                        break;
                    case R.id.rb_im:
                        UmengUtil.trackEvent(activity, "MicroCommunity");
                        showTab(TAB_IM);
                        break;
                    case R.id.rb_fruit:
                        UmengUtil.trackEvent(activity, "EnterGGStore");
                        showFruitTab();
                        break;
                    case R.id.rb_me:
                        UmengUtil.trackEvent(activity, "EnterPersonCenter");
                        showTab(TAB_ME);
                        break;
                }
            }
        });
    }

    /**
     * Any touch in the window hides the IM guide before normal dispatch, so the guide disappears
     * on the first touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        imgIMGuide.setVisibility(View.GONE);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called once install permission is available. It relies on versionUpdate having been created
     * by checkVersionUpdate.
     */
    @Override
    protected void onInstallPermissionGranted() {
        versionUpdate.install();
    }

    /**
     * After the requested permission is granted, the next step is the install-permission check,
     * which ends in onInstallPermissionGranted or onInstallPermissionDenied.
     */
    @Override
    protected void notifyPermissionGranted() {
        checkInstallPackagesPermission();
    }

    @Override
    protected void onInstallPermissionDenied() {
        showInstallPermissionDialog();
    }

    /**
     * Code 1 is the unknown-sources settings screen. Bluetooth-enable and scan results go to
     * homeFragment, and the board choice goes to imFragment, since those fragments' flows started
     * those screens. Any other request code is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onInstallPermissionResult(resultCode);
                break;

            case BTHelper.REQUEST_ENABLE_CODE:
                homeFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case UINavi.REQUEST_CODE_CHOOSE_BOARD:
                imFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case UINavi.REQUEST_CODE_SCAN:
                homeFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before initFragments runs, because it uses the radio buttons and the
        // guide image.
        ButterKnife.bind(this);

        initFragments();


        checkVersionUpdate();
        loadUserConfig();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the binder's unbind, which nulls the view fields.
        ButterKnife.unbind(this);
        if (transaction != null) {
            if (homeFragment != null)
                transaction.remove(homeFragment);
            if (tradingFragment != null)
                transaction.remove(tradingFragment);
            if (meFragment != null)
                transaction.remove(meFragment);
            if (imFragment != null)
                transaction.remove(imFragment);
        }
    }

    /**
     * Lets other components switch tabs by posting ReplaceFragmentEvent. Checking the radio button
     * goes through onCheckedChanged, so tracking and showTab run just as for a tap. Checking a
     * button that is already checked changes nothing, and indexes outside 0 to 3 are ignored.
     */
    public void onEvent(Event.ReplaceFragmentEvent event) {

        MGLogUtil.logValue("event", event.getTabIndex());
        switch (event.getTabIndex()) {
            case TAB_HOME:
                rbHome.setChecked(true);
                break;
            case TAB_IM:
                rbIM.setChecked(true);
                break;
            case TAB_FRUIT:
                rbFruit.setChecked(true);
                break;
            case TAB_ME:
                rbMe.setChecked(true);
                break;
        }
    }

    /**
     * Opts in to the event bus; onEvent depends on this.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Back must be pressed twice within 2000 ms to exit the whole app, and the first press only
     * shows a toast. Returning true stops the default back handling that would finish the
     * activity. Key repeats from holding back fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (FunctionUtils.isRepeatedClick(2000)) {
                AppApplication.getInstance().exitApp();
            } else {
                MGToastUtil.showToast(R.string.repeat_quit_confirm);
            }
            return true;//截断按键
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads EXTRA_URL and overwrites it with an empty string in the same intent, so a later resume
     * does not open the same URL again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String url = getIntent().getStringExtra(EXTRA_URL);
        getIntent().putExtra(EXTRA_URL, "");
        if(!TextUtils.isEmpty(url)){
            UIHelper.openSearchOrUrl(activity, url, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    /**
     * Storage permission was denied: under a forced update the activity closes, otherwise a toast
     * explains the denial.
     */
    @Override
    protected void notifyPermissionDenied() {
        if (forceUpdate) {
            finish();
        } else {
            MGToastUtil.showToast(R.string.permission_write_sd_denied);
        }
    }

    /**
     * 初始化用户配置文件
     */
    public void loadUserConfig() {

        // 获取用户配置信息
        NetClient.getUserConfig(this, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                FunctionUtils.logRequestResponse(request, response);
                // The parsed response replaces the close config stored in PersistentData. This
                // callback does no status check.
                CloseConfigModel model = MGJsonHelper.getInstance().fromJson(response.getBody(), CloseConfigModel.class);
                PersistentData.getInstance().setCloseConfig(model);
            }
        });
    }

    /**
     * Called from IMFragment. The chooser's result returns with REQUEST_CODE_CHOOSE_BOARD and is
     * forwarded to imFragment in onActivityResult.
     */
    @Override
    public void onChooseBoardRequested() {
        UINavi.openChooseBoard(activity);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }
}
