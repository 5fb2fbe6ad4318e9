/*
 * Shows a home-screen row of four actions (deposit, my delivery, send, scan) with badge counts for
 * deliveries and deposits. Construction inflates the action layout and binds it. Clicks on all
 * four actions arrive at onClick, which checks the close and redirect settings kept in
 * PersistentData. Depending on them, it opens a web page, another screen or app, or calls the
 * deposit or scan listener set by the host. The host also pushes badge counts through the two
 * setters; this class fetches no data itself.
 */
package com.talrator.gege.ui.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.bestpay.plugin.Plugin;
import com.talrator.gege.R;
import com.talrator.gege.enums.OnDepositListener;
import com.talrator.gege.enums.OnScanListener;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.CloseConfigModel;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;

public class HomeMainActionView extends LinearLayout {

    @Bind(R.id.delivery_count)
    TextView mTxtDeliveryCount;
    @Bind(R.id.txt_deposit_count)
    TextView mTxtDepositCount;

    /**
     * Optional host callbacks; while one is null, its action does nothing when clicked.
     */
    private OnDepositListener depositListener;
    private OnScanListener scanListener;

    public HomeMainActionView(Context context) {
        super(context);
        init();
    }

    public HomeMainActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_home_main_action, this, true);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.deposit,R.id.my_delivery,R.id.send_delivery,R.id.scan})
    public void onClick(View v) {
        // Read on every click, but only the my-delivery and scan cases use it, and they read
        // closeConfig.data without a null check, so the close config must be stored before either
        // button is pressed.
        CloseConfigModel closeConfig=PersistentData.getInstance().getCloseConfig();
        switch (v.getId()) {
            case R.id.deposit:
                if (depositListener != null)
                    depositListener.onDeposit();
                break;
            case R.id.my_delivery:
                // A non-null is_guoguo_close_delivery decides on its own, where 1 means closed.
                // When it is null, the redirect config's is_close_to_guoguo decides, and with no
                // redirect config delivery stays open. For example, a null field with
                // is_close_to_guoguo equal to 1 counts as closed.
                Boolean deliveryClosed = null;
                Integer is_guoguo_close_delivery=closeConfig.data.is_guoguo_close_delivery;
                if(is_guoguo_close_delivery==null){
                    if (PersistentData.getInstance()
                            .getRedirectGuoguoConfig() != null) {
                        deliveryClosed = PersistentData.getInstance().getRedirectGuoguoConfig()
                                .is_close_to_guoguo == 1;
                    } else {
                        deliveryClosed = false;
                    }
                }else{
                    deliveryClosed=is_guoguo_close_delivery==1;
                }

                // When closed, the event is reported through both FunctionUtils and UmengUtil
                // before eboxMoveUrl opens as a plain web page in place of the delivery list.
                if (deliveryClosed) {
                    FunctionUtils.reportEvent("transferenceGuoguo");
                    UmengUtil.trackEvent(Plugin.mContext, "transferenceGuoguo");
                    UIHelper.openPlainWebPage(getContext(), NetClient.eboxMoveUrl);
                } else {
                    UINavi.openMyDelivery(getContext());
                }
                break;
            case R.id.scan:
                // Same precedence as the delivery case, written as one boolean expression: the
                // scan-specific field wins, then the redirect config, and with neither the action
                // stays open.
                Boolean scanClosed =null;
                Integer is_guoguo_close_scan=closeConfig.data.is_guoguo_close_scan;

                if(is_guoguo_close_scan==null){
                    scanClosed=PersistentData.getInstance().getRedirectGuoguoConfig() != null
                            && PersistentData.getInstance()
                            .getRedirectGuoguoConfig().is_close_to_guoguo == 1;
                }else {
                    scanClosed=is_guoguo_close_scan==1;
                }

                if (scanClosed) {
                    FunctionUtils.reportEvent("transferenceGuoguo");
                    UmengUtil.trackEvent(Plugin.mContext, "transferenceGuoguo");
                    UIHelper.openPlainWebPage(getContext(), NetClient.eboxMoveUrl);
                } else {
                    // When open, the scan itself is left entirely to the host's listener.
                    if (scanListener != null)
                        scanListener.onScan();
                }
                break;
            case R.id.send_delivery:
                // When is_redirect_guoguo is 0, the static page opens without checking for the
                // other app; getAppConfig must return a non-null config here.
                if(PersistentData.getInstance().getAppConfig().is_redirect_guoguo==0){
                    UINavi.openStaticPage(getContext());
                    break;
                }
                // If the package is installed, version code 69 or higher gets a deep link that
                // carries the user's id and a source tag, and older versions get a home-page deep
                // link. If the package is missing, the static page opens instead.
                if(FunctionUtils.isPackageInstalled(getContext(),"com.cainiao.wireless")){

                        if(FunctionUtils.getPackageVersionCode(getContext(),"com.cainiao.wireless")>=69) {
                            String sendUrl="cainiao://startapp/sendpackage?userid="+PersistentData.getInstance().getUserInfo().get_id()+"&sourceapp=gege";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when
                            // getContext() is not an Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                UINavi.openStaticPage(getContext());
                            }
                        }else {
                            String sendUrl="guoguo://go/home_page";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles the older link, so a toast asks the user to
                                // install the latest version of the other app.
                                MGToastUtil.show("请下载最新版菜鸟裹裹");
                            }
                        }
                }else {
                    UINavi.openStaticPage(getContext());
                }
                break;
        }

    }

    /**
     * The badge text caps at 99, so 150 shows "99" and 7 shows "7". A count of 0 hides the badge,
     * and a negative count such as -1 is shown as "-1" and stays visible.
     */
    @SuppressLint("SetTextI18n")
    public void setDeliveryCount(int count) {
        if (count > 99) {
            mTxtDeliveryCount.setText("99");
        } else {
            mTxtDeliveryCount.setText(count + "");
        }
        mTxtDeliveryCount.setVisibility(count == 0 ? GONE : VISIBLE);
    }

    /**
     * Same capping and hiding rule as setDeliveryCount, applied to the deposit badge.
     */
    @SuppressLint("SetTextI18n")
    public void setDepositCount(int count) {
        if (count > 99) {
            mTxtDepositCount.setText("99");
        } else {
            mTxtDepositCount.setText(count + "");
        }
        mTxtDepositCount.setVisibility(count == 0 ? GONE : VISIBLE);
    }

    /**
     * Replaces any earlier listener; passing null turns the deposit action into a no-op.
     */
    public void setOnDepositListener(OnDepositListener listener) {
        this.depositListener = listener;
    }

    /**
     * Replaces any earlier listener; passing null leaves an open scan action doing nothing.
     */
    public void setOnScanListener(OnScanListener listener) {
        this.scanListener = listener;
    }
}
