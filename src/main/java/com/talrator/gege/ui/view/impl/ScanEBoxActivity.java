/*
 * Scans a QR code or barcode on a parcel box and sends the scanned text to the server, which
 * answers with an action URL. An http or https action opens as a web page. An action containing
 * the box-opening path opens through UIHelper.openUrl and closes the scanner. Any other answer, or
 * an empty scan, shows a retry dialog that either restarts scanning or closes the screen. A guide
 * image appears on the first resume ever, tracked by a persisted flag, and on demand from the
 * header.
 */
package com.talrator.gege.ui.view.impl;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import barcode.BaseScanActivity;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.QrCodeBean;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UIHelper;
import com.ta.utdid2.android.utils.NetworkUtils;

public class ScanEBoxActivity extends BaseScanActivity {
    private static final String TAG = "ScanEBoxActivity";

    private boolean openIfWebUrl(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }
        Uri uri = Uri.parse(uriStr);
        if (!TextUtils.isEmpty(uri.getScheme()) && (uri.getScheme().equals("http") || uri
                .getScheme().equals("https"))) {
            // Returns true after opening the page, so the caller does nothing more for this scan.
            UIHelper.openWebPageBackRefresh(getBaseContext() , uriStr, false);
            return true;
        } else {
            return false;
        }
    }

    private void showRetryDialog(String message) {
        // The dialog is built once and then reused. It is built again when the message changes,
        // so each call shows its own message.
        if (retryDialog == null || !TextUtils.equals(retryMessage, message)) {
            retryMessage = message;
            retryDialog = new CustomDialog.Builder(this).setCancelable(true).setMessage(message).setNegativeButton(R
                    .string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the scanner as well as the dialog.
                    dialog.dismiss();
                    finish();
                }
            }).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Retry dismisses the dialog and resumes scanning for a new code.
                    restartScan();
                }
            }).create();
        }
        showScanDialog(retryDialog);
    }

    private CustomDialog retryDialog;
    private String retryMessage;
    private CustomDialog guideDialog;
    /**
     * Guards the title bar adjustment so the status bar height is added only once per instance.
     */
    private boolean statuBarSet;

    private void showGuideDialog() {
        // Built once on first use and reused by both the first-run display and the header button.
        if (guideDialog == null) {
            ImageView imgView = new ImageView(ScanEBoxActivity.this);
            imgView.setImageResource(R.drawable.bg_ebox_guide);
            guideDialog = new CustomDialog.Builder(this).setContentView(imgView, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        guideDialog.show();
    }

    private void showRecognizeFailed() {
        showRetryDialog("抱歉，没有识别出来~ 是否重试?");
    }

    @Override
    public View createTitleView() {
        View header = LayoutInflater.from(ScanEBoxActivity.this).inflate(R.layout
                .title_layout_scan_ebox, null);
        header.findViewById(R.id.fl_back).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.findViewById(R.id.fl_header_right).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });
        return header;

    }

    /**
     * Does nothing unless both views exist and are visible. Otherwise, with a 24px status bar,
     * title_area gains 24px of height and 24px of top padding, and header_title gains 24px of top
     * padding.
     */
    protected void adjustTitleBar() {
        View hideTitleView = findViewById(R.id.title_area);
        View showTitleView = findViewById(R.id.header_title);
        if (hideTitleView != null && showTitleView != null
        && hideTitleView.getVisibility() == View.VISIBLE
        && showTitleView.getVisibility() == View.VISIBLE) {
            addStatusBarHeight(hideTitleView, hideTitleView, showTitleView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // The translucent flag is set before super.onCreate, so the window already draws under
            // the status bar when the content is built.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        super.onCreate(savedInstanceState);

        if (!statuBarSet && Build.VERSION.SDK_INT >= 
                Build.VERSION_CODES.KITKAT) {
            adjustTitleBar();
            statuBarSet = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The persisted flag is set right after the first display, so the guide opens
        // automatically only once across launches.
        boolean isEboxGuide = PersistentData.getInstance()
                .isEboxGuide();
        if (!isEboxGuide) {
            showGuideDialog();
            PersistentData.getInstance().setEboxGuide(true);
        }
        setScanHint("将二维码/条形码置于方框内\n注意调整二维码到镜头的距离");
    }

    @Override
    public void onScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            showRecognizeFailed();
        } else {
            // The scanned text is sent as the order id for the lookup.
            requestQrCode(result);
        }
    }

    private void requestQrCode(String orderId) {
        NetClient.getQrCode(ScanEBoxActivity.this, orderId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // When the response cannot be parsed into a bean, a retry dialog opens whose text
                // depends on NetworkUtils.e.
                QrCodeBean bean = response.parse(QrCodeBean.class);
                if (bean != null) {
                    MGLogUtil.log(TAG, "qrcodeRequest:>>>>>>" + response.getBody());
                    // Status 0 is the only accepted answer; any other status is treated like an
                    // unrecognised code.
                    if (bean.getStatus() == 0) {
                        String url = bean.getData().getAction();
                        if (openIfWebUrl(url)) {
                            // 如果有url就返回url
                        } else {
                            // Checked only when the action is not an http or https URL, so a URL
                            // with another scheme that contains this path opens in the app and
                            // closes the scanner.
                            if (!TextUtils.isEmpty(url) && url.contains("/delivery/open/qrcode")) {
                                UIHelper.openUrl(ScanEBoxActivity.this, url);
                                finish();
                            } else {
                                showRecognizeFailed();
                            }
                        }
                    } else {
                        showRecognizeFailed();
                    }
                } else {
                    if (NetworkUtils.e(getBaseContext())) {
                        showRetryDialog("请求失败, 请稍后重试");
                    } else {
                        showRetryDialog("无网络连接, 连接后重试");
                    }
                }
            }
        });
    }

    /**
     * Adds the status bar height once to contentLayout's height and once to the top padding of
     * each non-null padding view. contentLayout must already have layout params, and passing it
     * also as a padding view gives it both.
     */
    protected final void addStatusBarHeight(View contentLayout, View... paddingViews) {
        contentLayout.getLayoutParams().height += ViewUtil.getStatusBarHeight(this);
        if (paddingViews != null && paddingViews.length > 0) {
            for (View v : paddingViews) {
                if (v != null)
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + ViewUtil
                            .getStatusBarHeight
                                    (this
                    ), v.getPaddingRight(), v.getPaddingBottom());
            }

        }
    }
}
