/*
 * Screen for paying the fee on an order that is past its free period. It must be started with an
 * order id; without one it shows a toast and closes. It loads the fee details and fills the views,
 * which also enables the pay button. Pressing pay posts the timeout payment and passes the
 * returned order id and fee to TradingPayActivity for a result. onActivityResult then restores the
 * button, or finishes after a successful payment. The button's enabled state guards against
 * submitting twice while a request or payment is in progress.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.PayTimeOutGet;
import com.talrator.gege.network.model.rsp.PayTimeOutPost;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.DateUtil;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.helper.PayHelper;

public class TimeoutPayActivivy extends BaseActivity {

    private static final String EXTRA_ORDER_ID = "order_id";
    private static final int REQUEST_CODE_PAY = 1001;

    private String orderId;

    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_delivery_at)
    TextView mTvDeliveryAt;
    @Bind(R.id.tv_free_time)
    TextView mTvFreeTime;
    @Bind(R.id.tv_timeout_time)
    TextView mTvTimeoutTime;
    @Bind(R.id.tv_hint)
    TextView mTvHint;
    @Bind(R.id.btn_pay)
    Button mBtnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeout_pay);
        ButterKnife.bind(this);

        // Read with the same EXTRA_ORDER_ID key that start writes.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        if (TextUtils.isEmpty(orderId)) {
            showToast("订单号不能为空");
            finish();
            // Returning here skips initViews, so no request is made for an empty order id.
            return;
        }

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitle("超期支付");

        loadTimeoutPayment(orderId);

        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request, so repeated taps cannot post the payment more than
                // once.
                mBtnPay.setEnabled(false);
                NetClient.postTimeoutPayment(TimeoutPayActivivy.this, orderId, new MGResponseListener() {
                    @Override
                    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                        PayTimeOutPost payTimeOutPost = response.parse(PayTimeOutPost.class);
                        if (payTimeOutPost == null) {
                            // An unparseable response re-enables the button so the user can try
                            // again.
                            mBtnPay.setEnabled(true);
                            return;
                        }

                        if (payTimeOutPost.status == 0) {
                            // Offers four payment methods for the order id and fee that the server
                            // returned; the result comes back to onActivityResult under
                            // REQUEST_CODE_PAY.
                            TradingPayActivity.startWithCancelUrl(TimeoutPayActivivy.this,
                                    REQUEST_CODE_PAY,
                                    new int[]{PayHelper.PAY_TYPE_ALIPAY, PayHelper.PAY_TYPE_WECHAT, PayHelper.PAY_TYPE_BESTPAY, PayHelper.PAY_TYPE_BALANCE},
                                    new String[]{payTimeOutPost.data.order_id},
                                    payTimeOutPost.data.fee,
                                    1,
                                    TradingPayActivity.DELIVERY_PAY_TIMEOUT_SERVICE,
                                    null);
                            // Stays disabled while the payment screen is open; onActivityResult
                            // restores it.
                            mBtnPay.setEnabled(false);
                            mBtnPay.setText("支付中……");
                        } else {
                            // A nonzero status shows the code and the server message, and the
                            // button is enabled again for a retry.
                            mBtnPay.setEnabled(true);
                            MGToastUtil.show(payTimeOutPost.status + "," + payTimeOutPost.msg);
                        }
                    }
                });
            }
        });
    }

    void loadTimeoutPayment(String orderId) {
        NetClient.getTimeoutPayment(TimeoutPayActivivy.this, orderId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                PayTimeOutGet payTimeOutGet = response.parse(PayTimeOutGet.class);
                if (payTimeOutGet == null) {
                    return;
                }

                if (payTimeOutGet.status == 0) {
                    // The fee goes through FormatUtils.formatMoney before it is put into the
                    // title.
                    mTvTitle.setText(String.format("超时费：%s元", FormatUtils.formatMoney(payTimeOutGet.data.fee)));
                    mTvDeliveryAt.setText(payTimeOutGet.data.delivery_at);
                    mTvFreeTime.setText(payTimeOutGet.data.free_time);
                    // Shows how long the order has been overdue. This is the current time minus
                    // timeout_at as parsed by DateUtil; a timeout_at one hour ago gives 3,600,000
                    // ms to format.
                    mTvTimeoutTime.setText(DateUtil.formatDuration(System.currentTimeMillis() - DateUtil.parseDateTime(payTimeOutGet.data.timeout_at)));
                    mTvHint.setText(payTimeOutGet.data.msg);
                    // The button is enabled only after the details load successfully.
                    mBtnPay.setEnabled(true);
                } else {
                    MGToastUtil.show(payTimeOutGet.status + "," + payTimeOutGet.msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE_PAY are handled; any other request code is ignored.
        if (requestCode == REQUEST_CODE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                mBtnPay.setEnabled(true);
                mBtnPay.setText("去支付");
                MGToastUtil.show("支付成功,请继续开柜");
                // A successful payment closes this screen so the user can go back and open the
                // locker.
                this.finish();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                mBtnPay.setEnabled(true);
                mBtnPay.setText("去支付");
                MGToastUtil.show("支付取消");
            }
        }
    }

    /**
     * Entry point that puts the order id under the key onCreate requires.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, TimeoutPayActivivy.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }
}
