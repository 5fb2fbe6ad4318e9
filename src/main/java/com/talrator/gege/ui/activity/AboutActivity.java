/*
 * Shows the about screen: a version label, a customer phone read from the persisted app config,
 * and actions to call that number, copy a fixed account text, open two web pages, or check for an
 * update. The update path is spread over callbacks: onUpdateResult stores forceUpdate and calls
 * checkReadStoragePermission, onStoragePermissionGranted calls checkInstallPackagesPermission, and
 * onInstallPermissionGranted starts the download on the VersionUpdate kept in a field. The
 * forceUpdate field decides whether a denial closes the screen or only shows a toast.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.VersionUpdate;

public class AboutActivity extends BaseActivity {
    private static final String CLIP_TEXT = "example_wx";
    @Bind(R.id.app_version_name)
    TextView mAppVersionName;
    /**
     * Replaced in initView by the configured number, and read later by both the confirmation
     * message and the dial call.
     */
    private String customerPhone = "4000000000";
    @Bind(R.id.txt_customer_phone)
    TextView mPhoneTextView;
    /**
     * Assigned on each update check; onInstallPermissionGranted dereferences it, so that callback
     * must only run after checkVersionUpdate has created it.
     */
    VersionUpdate versionUpdate;
    /**
     * Set from the update result and read by the storage denial, the install-dialog cancel and
     * onActivityResult; when true, each of them finishes the activity.
     */
    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setHeaderTitleRes(R.string.about_us);
        mAppVersionName.setText(String.format("示例小区V%s", "2.4.6"));
        mPhoneTextView.setText(PersistentData.getInstance().getAppConfig().getCustomer_phone());
        // Overwrites the default so the dialog and the dialer both use the configured number shown
        // in the text view.
        customerPhone = PersistentData.getInstance().getAppConfig().getCustomer_phone();
    }

    @Override
    protected void onCallPhonePermissionGranted() {
        // Only the positive button dials, using the customerPhone value at the moment of the
        // click; cancelling just dismisses.
        new CustomDialog.Builder(activity).setCancelable(true)
                .setMessage("确认拨打电话： " + customerPhone)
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
                        MGDeviceInfoUtil.callPhone(activity, customerPhone);
                    }
                })
                .create()
                .show();
    }

    /**
     * 点击事件处理
     */
    @OnClick({R.id.fl_call_server, R.id.fl_copy_wx, R.id.txt_protocol, R.id.txt_privacy, R.id.txt_update})
    public void onClick(View view) {
        // There is no default branch, so an id outside these five cases does nothing.
        switch (view.getId()) {
            case R.id.fl_call_server:
                // Calls the permission check rather than dialing directly; the confirmation dialog
                // is built only in onCallPhonePermissionGranted.
                checkCallPhonePermission();
                break;
            case R.id.fl_copy_wx:
                copyWxAccount();
                break;
            case R.id.txt_protocol:
                UIHelper.openPlainWebPage(this, "https://m.appsite.example/static/html/use_term.html");
                break;
            case R.id.txt_privacy:
                UIHelper.openPlainWebPage(this, "https://m.appsite.example/static/html/use_privacy.html");
                break;
            case R.id.txt_update:
                checkVersionUpdate();
                break;
        }
    }

    /**
     * Replaces the clipboard's primary clip with CLIP_TEXT as plain text, then confirms with a
     * toast.
     */
    private void copyWxAccount() {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
// Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("simple text", CLIP_TEXT);
// Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
        MGToastUtil.show(R.string.copy_wx_success);
    }

    private void checkVersionUpdate() {
        // Each tap builds a new VersionUpdate and replaces the one in the field, so a later
        // download uses the latest check.
        versionUpdate = new VersionUpdate(this, true, new VersionUpdate.UpdateResultListener() {
            @Override
            public void onCheckResult(int status) {
                // Only status 0 produces the up-to-date toast; any other status shows nothing from
                // this listener.
                if (status == 0) {
                    MGToastUtil.showText("已是最新版本");
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onUpdateResult(boolean forceUpdate) {
                // Store the flag before checkReadStoragePermission so the later denial handlers see
                // the current value.
                AboutActivity.this.forceUpdate = forceUpdate;
                checkReadStoragePermission();
            }
        });
    }

    @Override
    protected void onInstallPermissionGranted() {
        // Also reached from onActivityResult when the unknown-sources settings screen returns
        // RESULT_OK.
        versionUpdate.startDownload();
    }

    protected boolean isPermissionCheckNeeded() {
        return true;
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Second step of the update chain: storage access granted leads on to the
        // install-permission check.
        checkInstallPackagesPermission();
    }

    @Override
    protected void onStoragePermissionDenied() {
        // For a forced update, refusing storage closes the screen; otherwise the user only sees a
        // toast and stays.
        if (forceUpdate) {
            finish();
        } else {
            MGToastUtil.show(R.string.permission_write_sd_denied);
        }
    }

    @Override
    protected void onInstallPermissionDenied() {
        showInstallPermissionDialog();
    }

    /**
     * 显示要安装应用没有安装权限对话框
     */
    private void showInstallPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("为了正常升级示例快递员APP，请点击设置按钮，允许安装未知来源应用，本功能只限用于示例快递员APP版本升级");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            // The annotation is needed because ACTION_MANAGE_UNKNOWN_APP_SOURCES exists only from
            // Android 8.0 (API 26).
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 开启设置安装未知来源应用权限界面
                openUnknownSourceSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same rule as the storage denial: a forced update closes the screen on cancel, an
                // optional one only shows a toast.
                if (forceUpdate) {
                    finish();
                } else {
                    MGToastUtil.showText("请允许安装权限，否则无法正常升级");
                }
            }
        });

        builder.create().show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourceSettings() {
        // The package: URI opens the setting for this app alone; request code 1 is matched in
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK retries the download and returns. Every other result
        // falls through to the handling below, including other request codes. For example, backing
        // out of settings gives RESULT_CANCELED, which finishes a forced update.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onInstallPermissionGranted();
                return;
            }
        }

        if (forceUpdate) {
            finish();
        } else {
            MGToastUtil.showText("请允许安装权限，否则无法正常升级");
        }
    }
}
