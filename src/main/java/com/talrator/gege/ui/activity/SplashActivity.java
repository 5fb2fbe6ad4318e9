/*
 * Launch screen that asks for privacy consent on first run, then initializes the map, push and
 * analytics SDKs and decides where the user goes next. A cached splash image is shown only when
 * its stored time window is still valid, and only then does navigation wait, by default 2000 ms.
 * Navigation checks three things in order: whether the guide has been shown, whether the user is
 * logged out, and whether the network is up. From these it opens the guide, main or login screen,
 * or tries an automatic sign-in. The main-thread handler holds the delayed navigation, and
 * onDestroy clears it.
 */
package com.talrator.gege.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.baidu.mapapi.SDKInitializer;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.RspUserModel;
import com.talrator.gege.network.model.rsp.SplashInfo;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.impl.LoginActivity;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.LoginUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    @Bind(R.id.img_bg)
    ImageView mSplashImage; // 底图 背景图
    /**
     * Set only when the cached info is inside its time window and its image loaded, so a non-null
     * splashBitmap implies this is set too.
     */
    private SplashInfo splashInfo;
    private Bitmap splashBitmap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Calling finish after starting the next screen takes the splash off the back stack, so
     * pressing back does not return to it.
     */
    private void goToLogin() {
        MGAppUtil.startActivity(context, LoginActivity.class);
        overridePendingTransition(R.anim.tran_in, R.anim.anim_out_still);
        finish();
    }

    /**
     * Order matters: the guide check comes before any login check, so a fresh install always sees
     * the guide first even if it has stored login state.
     */
    private void navigateNext(boolean isNetWorkAvailable) {
        //判断是否需要展示引导
        if (!PersistentData.getInstance()
                .isGuideShow()) {
            goToGuide();
        } else {
            //引导已展示过,处理登录
            if (!AppApplication.isLoggedOut()) {
                //判断网络状态
                if (isNetWorkAvailable) {
                    //网络可用,去自动登录
                    autoSignIn();
                } else {
                    //网络不可用,直接进入首页
                    goToMain();
                }
            } else {
                //未登录跳转到登录界面
                goToLogin();
            }
        }
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }


    /**
     * Initializes the map, push and analytics SDKs and then starts
     * navigation. It is reached only after privacy consent, either from onCreate or from the agree
     * button.
     */
    private void initSdksAndShowSplash() {
        //初始化百度地图SDK
        SDKInitializer.initialize(getApplicationContext());
        // 关闭调试模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 友盟统计初始化
        UmengUtil.initAnalytics(this);

        // Must run before scheduleNavigation, because the splashBitmap and splashInfo it sets
        // decide whether to wait and for how long.
        loadCachedSplash();

        scheduleNavigation();
    }

    /**
     * 有闪屏图片时延时进行页面跳转(默认2秒),否则直接跳转
     */
    private void scheduleNavigation() {

        //如果没有下载闪屏图片，直接进入app
        if (splashBitmap != null) {
            // The server's wait_time goes straight to postDelayed, so it is read as milliseconds.
            // For example, wait_time 3000 gives a 3 s wait, and wait_time 0 keeps the 2000 ms
            // default.
            long delayTime = 2000;
            if (splashInfo != null && splashInfo.data != null && splashInfo.data.wait_time != 0) {
                delayTime = splashInfo.data.wait_time;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Network state is read when the delay ends, not when it is scheduled, so a
                    // connection lost during the wait sends the user straight to the main screen.
                    navigateNext(isNetworkConnected());
                }
            }, delayTime);
        } else {
            navigateNext(isNetworkConnected());
        }
    }

    private void loadCachedSplash() {
        // This local shadows the field; the field is assigned only after both checks below pass.
        SplashInfo splashInfo = PersistentData.getInstance()
                .getSplashInfo();

        if (splashInfo == null || splashInfo.data == null) {
            return;
        }
        //读取图片
        Bitmap bitmap = PersistentData.getInstance()
                .loadSplashImage(context);

        // An expired window or a missing image leaves both fields null, which makes
        // scheduleNavigation navigate at once.
        if (!isSplashValid(splashInfo.data) || bitmap == null) {
            return;
        }

        this.splashInfo = splashInfo;
        splashBitmap = bitmap;
        mSplashImage.setImageBitmap(splashBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // On KitKat and later, both system bars are made translucent so the splash image can draw
        // behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        ButterKnife.bind(this);
        // Consent stored on an earlier launch skips the dialog and starts the SDKs directly.
        if (PersistentData.getInstance().isPrivacyShow()) {
            initSdksAndShowSplash();
        } else {
            //隐私弹窗
            showPrivacyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed navigation, so leaving the splash during the wait does not
        // open another screen afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showPrivacyDialog() {
        String message = getString(R.string.privacy_tips);
        TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.text_444_color));
        tv.setTextSize(14);
        tv.setLineSpacing(0f, 1.2f);
        // Needed so that clickable spans in the agreement text respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(buildAgreementText(message, "《服务协议》", "《隐私政策》"));
        final Dialog dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setView(tv)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The flag is stored before initialization, so later launches skip the
                        // dialog.
                        PersistentData.getInstance().setPrivacyShow(true);
                        initSdksAndShowSplash();
                    }
                })
                .setPositiveButtonColor(R.color.grey)
                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Refusing stores nothing, so the dialog appears again on the next launch.
                        finish();
                    }
                })
                .create();
        // The dialog cannot be dismissed with back or an outside touch; the user has to choose one
        // of the two buttons.
        dialog.setCancelable(false);
        // Avoids showing a window on an activity that has already been destroyed.
        if (!isDestroyed()) {
            dialog.show();
        }
    }

    public void autoSignIn() {
        String signature = LoginUtils.getRequestSignature();
        MGRequestParams params = LoginUtils.buildCommonRequestParams();
        NetClient.signIn(context, signature, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                RspUserModel model = response.parse(RspUserModel.class);
                // An unparseable response still goes to the main screen rather than to login.
                if (model == null) {
                    //跳转到首页
                    goToMain();
                    return;
                }
                // Status 0 means success: the user data and the response cookie are saved before
                // the main screen opens. Any other status sends the user to login.
                if (model.getStatus() == 0) {
                    String strCookie = response.getCookie();
                    AppApplication.saveLoginInfo(model.getData(), strCookie);

                    goToMain();
                } else {
                    //处理自动登录失败的逻辑
                    goToLogin();
                }
                MGLogUtil.debug(TAG, "sign in>>>>>" + response.getBody());
            }
        });
    }


    private void goToGuide() {
        MGAppUtil.startActivity(context, GuideActivity.class);
        finish();
    }

    private void goToMain() {
        MGAppUtil.startActivity(context, MainActivity.class);
        overridePendingTransition(R.anim.alpha_in, R.anim.splash_out);
        finish();
    }

    /**
     * 判断闪屏是否在有效期内
     */
    private boolean isSplashValid(SplashInfo.DataBean data) {
        long currTime = System.currentTimeMillis() / 1000;
        // Both timestamps at zero means no time window, so the splash is always valid.
        if (data.start_ts == 0 && data.end_ts == 0) {
            return true;
        } else {
            // Both bounds are exclusive and in seconds. With start_ts 100 and end_ts 200, a
            // currTime of 150 is valid, but 100 or 200 is not.
            if (currTime > data.start_ts && currTime < data.end_ts) {
                return true;
            }
        }
        return false;
    }

}
