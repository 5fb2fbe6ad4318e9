/*
 * Settings screen that shows the size of the app's cache directory, clears it, and opens the
 * share, about and account cancellation screens. The cache size is computed on a background thread
 * and written to the text view on the UI thread. Logout only runs after the user confirms it in a
 * dialog. It clears push notifications, alias and tags, stops push, and calls NetClient.logout and
 * AppApplication.onLogout. It also sets loggedOut, so onDestroy stops the share SDK as well.
 */
package com.talrator.gege.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.ClearCacheUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 类说明：设置activity
 *
 */
public class SettingActivity extends BaseActivity {
    @Bind(R.id.txt_cache_size)
    TextView txtCacheSize;

    /**
     * Set only when the user confirms logout; read by onDestroy.
     */
    private boolean loggedOut = false;

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.action_settings);
        //初始化缓存大小
        txtCacheSize.setText("计算中...");
        // Measuring the folder walks the cache directory, so it runs off the main thread. The
        // placeholder text shows until the result is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final double cacheSize = ClearCacheUtils.getFolderSize(getCacheDir());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a size of 1.5 shows as 1.5M, since String.valueOf prints the
                        // double without rounding it.
                        txtCacheSize.setText(String.format("%sM", String.valueOf(cacheSize)));
                    }
                });
            }
        }).start();
    }

    private void clearCache() {
        // The text is reset only when clearAllCache reports success. On failure the old size stays
        // and no toast is shown.
        if (ClearCacheUtils.clearAllCache(activity)) {
            MGToastUtil.showRes(R.string.clear_cache_success);
            txtCacheSize.setText("0.00M");
        }
    }

    @OnClick({R.id.txt_cancellation, R.id.btn_logout, R.id.txt_share, R.id.txt_about, R.id.rl_clear_cache})
    public void onClick(View view) {
        // Each id listed in the annotation has a case here; the default case ignores any other
        // view.
        switch (view.getId()) {
            case R.id.txt_share:
                MGAppUtil.startActivity(activity, ShareAppActivity.class);
                break;

            case R.id.rl_clear_cache:
                clearCache();
                break;

            case R.id.txt_about:
                MGAppUtil.startActivity(activity, AboutActivity.class);
                break;

            case R.id.txt_cancellation:
                MGAppUtil.startActivity(activity, AccountCancellationActivity.class);
                break;

            case R.id.btn_logout:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }

    private void logout() {
        JPushInterface.clearAllNotifications(getApplicationContext());
        NetClient.logout(activity);
        Set<String> tags = new HashSet<String>();
        // Sends an empty alias and an empty tag set to JPush in place of the ones set for the
        // user. The callback only logs the result code.
        JPushInterface.setAliasAndTags(getApplicationContext(), "", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int result, String arg1, Set<String> arg2) {
                MGLogUtil.logWithTag("jpush", "gotResult://" + result + "\n" + arg1);
            }
        });
        JPushInterface.stopPush(getApplicationContext());
        AppApplication.onLogout(activity);
    }

    private void showLogoutDialog() {
        new CustomDialog.Builder(activity)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before logout() runs so that onDestroy stops the share SDK.
                        loggedOut = true;
                        logout();
                    }
                })
                .setMessageRes(R.string.confirm_to_cancel)
                .setMessageTextSize(16)
                .create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loggedOut) {
            // This runs only after a confirmed logout; leaving the screen normally keeps the share
            // SDK running.
            ShareSDK.stopSDK(this);
        }
    }
}
