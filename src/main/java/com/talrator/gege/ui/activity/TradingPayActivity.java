/*
 * Lets the user pick a pay method for one or more orders, pay, or back out. The pay options come
 * from the intent's pay type ids, and PayHelper starts a payment for the selected type. PayHelper
 * reports back through onCreatePayOrder, which stores the pay order and opens the balance dialog
 * for balance payments, and through onPayResult and onCancelPayOrder; the dialog's confirm and
 * cancel go back to PayHelper. Tapping pay while a pay order exists cancels it first, with
 * waitingPayResult set, and onCancelPayOrder then starts the new payment. Backing out depends on
 * serviceName: a cancel page, a RESULT_CANCELED return, or server-side cancelling of the orders.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.BaseOptionModel;
import com.talrator.gege.network.model.rsp.BeanOrderModel;
import com.talrator.gege.network.model.rsp.MerchantListModel;
import com.talrator.gege.network.model.rsp.OrderModel;
import com.talrator.gege.network.model.rsp.PayResultModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.PayTypeListAdapter;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.helper.PayHelper;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.WebJsInterface;
import com.talrator.gege.util.helper.pay.BalancePayController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/********************************************
 * 交易-支付界面
 */
public class TradingPayActivity extends BaseActivity implements PayHelper.PayHelperResultListener,
        BalancePayController.BalancePayListener {
    /**
     * Keys of the extras that both static starters write and readIntentExtras reads back.
     */
    public static final String PAY_TYPE_ARRAY_KEY = "payTypeArray";
    public static final String ORDER_ID_KEY = "order_id";
    public static final String TOTAL_FEE_KEY = "totalFee";
    public static final String TOTAL_NUM_KEY = "totalNum";
    public static final String SERVICE_NAME_KEY = "serviceName";
    public static final String CANCEL_URL_KEY = "cancelUrl";

    private static final String LOG_TAG = "TradingPayActivity";

    // 服务名称
    public static final String ULTRABOX_STORAGE_SERVICE = "ultrabox_storage_order_service";
    /**
     * cancelPayment compares serviceName with these three values to decide how leaving the screen
     * is handled.
     */
    public static final String DELIVERY_RENEWAL_TIMEOUT_SERVICE = "delivery_order_timeout_renewal_service";
    public static final String DELIVERY_PAY_TIMEOUT_SERVICE = "delivery_order_timeout_pay_service";

    @Bind(R.id.payTypeList)
    ListView mPayTypeList;
    @Bind(R.id.payOrderText)
    TextView mPayOrderText;
    @Bind(R.id.txt_cost)
    TextView mTxtCost;

    /**
     * Stays PAY_TYPE_ALIPAY until a list item is clicked, when onItemClick overwrites it with the
     * id parsed from that option.
     */
    private int payType = PayHelper.PAY_TYPE_ALIPAY;
    /**
     * Null until the first startPayment. onConfirm and onCancel call it directly.
     */
    private PayHelper payHelper;

    // UI
    private CustomDialog loadingDialog;
    /**
     * Tracks whether the loading dialog is up. goBack reads it as "a payment was started and no
     * result came yet".
     */
    private boolean loadingShowing;

    // Data部分
    private ArrayList<String> orderIds = new ArrayList<>();
    /**
     * When null or empty, fillPayTypeList passes -1 and every pay option is listed.
     */
    private int[] payTypeIds;
    /**
     * Sent unchanged to PayHelper.startPayment and shown through FormatUtils.formatMoney in the
     * cost text.
     */
    private int totalFee;
    private int totalNum;
    private String serviceName;
    private BalancePayController balancePayController;
    private PayResultModel payResult;            //支付结果信息
    /**
     * Lets onCancelPayOrder tell a cancel made to pay again from other cancels, such as the
     * balance dialog's, which only re-enable the pay button.
     */
    private boolean waitingPayResult = false;    // 是否重新发起已有的支付单
    /**
     * readIntentExtras can overwrite this with null, so every use goes through TextUtils.isEmpty,
     * which treats null and "" alike.
     */
    private String cancelUrl = "";               // 支付取消页面的URL
    private PayTypeListAdapter payTypeAdapter;

    @Override
    protected void readIntentExtras() {
        // Without extras, every field keeps its default: an empty orderIds list, null payTypeIds
        // (so all options are listed) and a null serviceName.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            payTypeIds = bundle.getIntArray(PAY_TYPE_ARRAY_KEY);
            // Comes back null when the starter got an empty order id array and left this key out,
            // which is why onResume and cancelOrders check for null.
            orderIds = bundle.getStringArrayList(ORDER_ID_KEY);
            totalFee = bundle.getInt(TOTAL_FEE_KEY);
            totalNum = bundle.getInt(TOTAL_NUM_KEY);
            serviceName = bundle.getString(SERVICE_NAME_KEY);
            cancelUrl = bundle.getString(CANCEL_URL_KEY);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.pay_type);
        initPayTypeList();
        mTxtCost.setText(getString(R.string.cost, String.valueOf(FormatUtils.formatMoney(totalFee))));
    }

    private void fillPayTypeList() {
        if (payTypeIds != null && payTypeIds.length != 0) {
            buildPayTypeList(payTypeIds);
        } else {
            buildPayTypeList(-1);
        }
    }

    @Override
    protected void goBack() {
        // While a payment is in progress, back abandons it: it opens mErrorUrl and finishes
        // without cancelling any order. Otherwise it goes the same way as the cancel button.
        if (loadingShowing) {
            hideLoadingDialog();
            mPayOrderText.setEnabled(true);
            UIHelper.openPlainWebPage(activity, WebJsInterface.mErrorUrl);
            finish();
        } else {
            cancelPayment();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @OnClick({R.id.payOrderText, R.id.cancelOrderText})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payOrderText:
                // A tap that FunctionUtils.isRepeatedClick(2000) reports as repeated is dropped
                // before the button is disabled, so it changes nothing.
                if (FunctionUtils.isRepeatedClick(2000)) {
                    break;
                }
                // Re-enabled by onPayResult, by onCancelPayOrder when no new payment follows, by
                // goBack and on every onResume.
                mPayOrderText.setEnabled(false);
                // An existing pay order is cancelled first, and onCancelPayOrder then starts a new
                // payment; otherwise a new payment starts with the selected payType.
                if (payResult != null) {
                    waitingPayResult = true;
                    payHelper.cancelPayOrder(payResult.getPay_type(), payResult.getPay_id());
                } else {
                    startPayment();
                }
                break;
            case R.id.cancelOrderText:
                cancelPayment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_pay);
        // The fields must be bound before initViews uses mPayTypeList and mTxtCost. initViews
        // creates the adapter, so fillPayTypeList has to run after it.
        ButterKnife.bind(this);
        initViews();
        fillPayTypeList();
    }

    @Override
    public void onCreateOrderResult(int resultCode, MerchantListModel model) {

    }

    @Override
    public void onCreatePayOrder(PayResultModel payResult) {
        // Keeping the pay order lets a later pay tap cancel it before a new payment starts. Only
        // the balance type needs more work here.
        this.payResult = payResult;
        if (payResult.getPay_type() == PayHelper.PAY_TYPE_BALANCE) {
            // 余额支付
            balancePayController = new BalancePayController(activity, payResult.getPay_id(),
                    payResult.getOrder_info().getCode_mobile(), this).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only when a balance pay order opened the dialog controller.
        if (balancePayController != null) {
            balancePayController.release();
        }
    }

    @Override
    public void onPayResult(int resultCode, ArrayList<String> orderIdArray) {
        mPayOrderText.setEnabled(true);
        hideLoadingDialog();

        // Posted for every result code, before the code is checked. Codes other than success and
        // timeout just leave the screen open with the button enabled.
        EventBus.getDefault().post(new Event.WebViewBackEvent());   // 关闭H5
        if (resultCode == PayHelper.RESULT_SUCCESS) {
            MGLogUtil.logWithTag(LOG_TAG, "mSuccessUrl:///" + WebJsInterface.mSuccessUrl);

            // startWithCancelUrl clears mSuccessUrl, so after that launch a success ends in the
            // toast and RESULT_OK unless something sets the URL again first.
            if (WebJsInterface.mSuccessUrl != null) {
                // A success URL containing "deposit" opens as a refreshable page; any other opens
                // as URL type 101.
                if (WebJsInterface.mSuccessUrl.contains("deposit")) {
                    UIHelper.openRefreshableWebPage(activity, WebJsInterface.mSuccessUrl);
                } else {
                    UIHelper.openWebPageOfType(activity, WebJsInterface.mSuccessUrl, WebPageActivity.TYPE_RETURN_ON_RESULT);
                }
            } else {
                MGToastUtil.show(R.string.pay_success);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        // A timeout leaves for mErrorUrl and closes this screen. The orders are not cancelled.
        if (resultCode == PayHelper.RESULT_TIMEOUT) {
            MGToastUtil.show("请求超时...");
            UIHelper.openPlainWebPage(activity, WebJsInterface.mErrorUrl);
            finish();
        }
    }

    @Override
    public void onCancelPayOrder(int payType) {
        // Cleared in both branches, so the next pay tap starts a payment straight away and does
        // not cancel again.
        payResult = null;
        if (waitingPayResult) {
            waitingPayResult = false;
            // 已有的支付单被取消，重新发起支付
            startPayment();
        } else {
            mPayOrderText.setEnabled(true);
        }
    }

    @Override
    public void onConfirm(String orderNo, String checkCode) {
        // orderNo and checkCode come from the balance dialog and go to PayHelper unchanged.
        payHelper.payWithBalance(orderNo, checkCode);
    }

    @Override
    public void onCancel(String orderNo) {
        // Cancelling the balance dialog cancels the pay order with pay type 8, the balance type.
        payHelper.cancelPayOrder(PayHelper.PAY_TYPE_BALANCE, orderNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPayOrderText.setEnabled(true);

        // Only the first order's status is checked, and only when there is an order id.
        if (orderIds != null && !orderIds.isEmpty()) {
            // Runs on every resume, including the first one after onCreate and each return from a
            // payment page.
            checkOrderStatus(orderIds.get(0));
        }
    }

    /**
     * 查询订单状态，支付异常时重新支付
     *
     * @param order_id 订单号--商品的Order_id
     */
    private void checkOrderStatus(String order_id) {
        NetClient.getTradingOrders(this, order_id, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // An unparsable body gives null and is ignored; only a top-level status of 0 is
                // acted on.
                BeanOrderModel beanOrderModel = response.parse(BeanOrderModel.class);
                if (beanOrderModel == null)
                    return;
                if (beanOrderModel.getStatus() == 0) {
                    OrderModel orderModel = beanOrderModel.getData();
                    // 2101 is the payment exception status; the order's own pay order (pay_type,
                    // pay_id) is cancelled so that paying again creates a new one.
                    if (orderModel.getStatus() == 2101) {  // 支付异常状态，重新支付
                        // This uses its own PayHelper with no listener rather than the payHelper
                        // field, which is still null until the first startPayment.
                        PayHelper payHelper = new PayHelper(activity, null);
                        payHelper.cancelPayOrder(orderModel.getPay_type(), orderModel.getPay_id());
                    }
                }
            }
        });
    }

    /**
     * 初始化支付类型
     */
    private void initPayTypeList() {
        payTypeAdapter = new PayTypeListAdapter(activity);
        mPayTypeList.setAdapter(payTypeAdapter);
        mPayTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option id was written with String.valueOf in buildPayTypeList, so parseInt
                // gets the PayHelper constant back.
                payTypeAdapter.setSelectedPosition(position);

                BaseOptionModel model = payTypeAdapter.getItem(position);
                payType = Integer.parseInt(model.get_id());
            }
        });
    }

    /**
     * 构造私有的支付类型表
     */
    private void buildPayTypeList(int... payType) {
        // The TreeSet drops duplicates, and the if-chain below fixes the order: alipay, WeChat,
        // BestPay, balance, COD. For example, COD, ALIPAY, ALIPAY gives alipay then COD. Ids that
        // are none of these five add nothing. The -1 sentinel lists all five only when it is the
        // sole entry; next to real ids it is ignored.
        Set<Integer> payTypeSet;
        payTypeSet = new TreeSet<>();

        for (int paytype : payType) {
            payTypeSet.add(paytype);
        }

        List<BaseOptionModel> paymentList = new ArrayList<>();

        // 支付宝
        BaseOptionModel aliPayOption = new BaseOptionModel();
        aliPayOption.setName(getString(R.string.ali_pay));
        aliPayOption.setResId(R.drawable.btn_alipay);
        aliPayOption.set_id(String.valueOf(PayHelper.PAY_TYPE_ALIPAY));

        // 微信支付
        BaseOptionModel weixinPayOption = new BaseOptionModel();
        weixinPayOption.setName(getString(R.string.weixin_pay));
        weixinPayOption.setResId(R.drawable.btn_wechatpay);
        weixinPayOption.set_id(String.valueOf(PayHelper.PAY_TYPE_WECHAT));

        // 翼支付
        BaseOptionModel ewalletPayOption = new BaseOptionModel();
        ewalletPayOption.setName(getString(R.string.best_pay));
        ewalletPayOption.setResId(R.drawable.btn_yizhifu);
        ewalletPayOption.set_id(String.valueOf(PayHelper.PAY_TYPE_BESTPAY));

        // 货到付款
        BaseOptionModel cashPayOption = new BaseOptionModel();
        cashPayOption.setName(getString(R.string.cod_pay));
        cashPayOption.setResId(R.drawable.icon_cod_pay);
        cashPayOption.set_id(String.valueOf(PayHelper.PAY_TYPE_COD));

        // 余额支付
        BaseOptionModel balanceModel = new BaseOptionModel();
        balanceModel.setName(getString(R.string.balance_pay));
        balanceModel.setResId(R.drawable.icon_balance_pay);
        balanceModel.set_id(String.valueOf(PayHelper.PAY_TYPE_BALANCE));

        // 构造列表
        if (payTypeSet.contains(PayHelper.PAY_TYPE_ALIPAY)) {
            paymentList.add(aliPayOption);
        }
        if (payTypeSet.contains(PayHelper.PAY_TYPE_WECHAT)) {
            paymentList.add(weixinPayOption);
        }
        if (payTypeSet.contains(PayHelper.PAY_TYPE_BESTPAY)) {
            paymentList.add(ewalletPayOption);
        }
        if (payTypeSet.contains(PayHelper.PAY_TYPE_BALANCE)) {
            paymentList.add(balanceModel);
        }
        if (payTypeSet.contains(PayHelper.PAY_TYPE_COD)) {
            paymentList.add(cashPayOption);
        }
        if (payTypeSet.size() == 1 && payTypeSet.contains(-1)) {
            paymentList.add(aliPayOption);
            paymentList.add(weixinPayOption);
            paymentList.add(ewalletPayOption);
            paymentList.add(balanceModel);
            paymentList.add(cashPayOption);
        }
        // setItems replaces the adapter's list, and notifyDataSetChanged redraws the ListView.
        payTypeAdapter.setItems(paymentList);
        payTypeAdapter.notifyDataSetChanged();
    }

    private void showLoadingDialog() {
        // Built once and reused across payments. Touching outside does not dismiss it, so only
        // hideLoadingDialog closes it.
        if (loadingDialog == null) {
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.kf_dialog_loading, null);
            loadingDialog = new CustomDialog.Builder(activity).setContentView(loadingView).create();
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The flag keeps a second startPayment from calling show on a dialog that is already
        // visible.
        if (!loadingShowing) {
            loadingDialog.show();
            loadingShowing = true;
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingShowing) {
            loadingDialog.dismiss();
            loadingShowing = false;
        }
    }

    /**
     * 按所选支付方式发起支付
     */
    private void startPayment() {
        // This starts a new payment with the selected type; payHelper is created once, with this
        // activity as listener.
        MGLogUtil.log(LOG_TAG + "支付方式" + payType);
        if (payHelper == null) {
            payHelper = new PayHelper(activity, this);
        }
        // Stays visible until onPayResult or goBack hides it.
        showLoadingDialog();
        payHelper.startPayment(payType, orderIds, totalFee, serviceName, totalNum);
    }

    private void cancelPayment() {
        // For the ultrabox service, leaving opens the cancel page if one is set, then finishes
        // with no result code and no server-side cancel.
        if (serviceName.equals(ULTRABOX_STORAGE_SERVICE)) {
            if (!TextUtils.isEmpty(cancelUrl)) {
                UIHelper.openWebPageWithType(activity, cancelUrl, true, WebPageActivity.TYPE_FINISH_ON_BACK);
                EventBus.getDefault().post(new Event.WebViewBackEvent());
            }
            finish();
            return;
        }

        // The two delivery services only return RESULT_CANCELED to their screen; their orders
        // are not cancelled.
        if (serviceName.equals(DELIVERY_RENEWAL_TIMEOUT_SERVICE)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        if (serviceName.equals(DELIVERY_PAY_TIMEOUT_SERVICE)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Any other service name ends in cancelling the orders on the server.
        finishWithOrderStatus();
    }

    /**
     * 完成支付界面
     */
    private void finishWithOrderStatus() {
        // cancelUrl opens as a TYPE_FINISH_ON_BACK page. The orders are cancelled on the server whether or
        // not a cancel URL is set.
        if (!TextUtils.isEmpty(cancelUrl)) {
            UIHelper.openWebPageWithType(activity, cancelUrl, true, WebPageActivity.TYPE_FINISH_ON_BACK);
            EventBus.getDefault().post(new Event.WebViewBackEvent());
            // Without a cancel URL, the screen stays open until the cancel response comes back
            // with status 0.
            finish();
        }
        cancelOrders(orderIds);
    }

    /**
     * 订单取消
     *
     * @param orderIds 订单id数组
     */
    private void cancelOrders(ArrayList<String> orderIds) {
        MGRequestParams params = new MGRequestParams();
        // The ids are copied into a list of Object for MGRequestParams. Null orderIds sends an
        // empty order_ids list.
        ArrayList<Object> orderIdsList = new ArrayList<>();
        if (orderIds != null) {
            for (String orderId : orderIds) {
                orderIdsList.add(orderId);
            }
        }
        params.put("order_ids", orderIdsList);
        NetClient.postOrderCancel(this, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // A missing response or unparsable body is ignored and leaves the screen as it is.
                // A non-zero status shows the server's message and keeps the screen open.
                if (response == null)
                    return;
                BaseRsp baseRsp = response.parse(BaseRsp.class);
                if (baseRsp == null)
                    return;
                if (baseRsp.getStatus() == 0) {
                    MGToastUtil.show(R.string.cancel_order_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    MGToastUtil.show(baseRsp.getMsg());
                }
            }
        });
    }

    /**
     * 静态引入界面
     *
     * @param context     父界面
     * @param totalFee    总费用
     * @param requestCode 关联参数
     */
    public static void startWithDefaultCancelUrl(Context context, int requestCode, int[] payTypeArray, String[] strings, int totalFee, int totalNum, String serviceName) {
        Intent intent = new Intent(context, TradingPayActivity.class);
        Bundle bundle = new Bundle();
        // A null payTypeArray reaches fillPayTypeList as null, so every pay option is listed.
        bundle.putIntArray(PAY_TYPE_ARRAY_KEY, payTypeArray);

        // An empty array leaves ORDER_ID_KEY out, so orderIds is null in the new activity.
        if (strings.length > 0) {
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, strings);
            bundle.putStringArrayList(ORDER_ID_KEY, list);
        }

        bundle.putInt(TOTAL_FEE_KEY, totalFee);
        bundle.putInt(TOTAL_NUM_KEY, totalNum);
        bundle.putString(SERVICE_NAME_KEY, serviceName);
        // Uses whatever mCancelUrl holds at the time of the call. Unlike startWithCancelUrl, this
        // leaves mSuccessUrl and mErrorUrl as they are.
        bundle.putString(CANCEL_URL_KEY, WebJsInterface.mCancelUrl);
        intent.putExtras(bundle);
        // A requestCode of 0 or less, or a context that is not an Activity, starts the screen
        // without asking for a result.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 静态引入界面
     *
     * @param context        父界面
     * @param totalFee       总费用
     * @param requestCode    关联参数
     * @param finalCancelUrl 取消支付跳转的URL
     */
    public static void startWithCancelUrl(Context context, int requestCode, int[] payTypeArray, String[] strings, int totalFee, int totalNum, String serviceName, String finalCancelUrl) {
        // Clearing the static URLs means onPayResult and goBack don't use pages left from an
        // earlier web flow. The new cancel URL is kept both statically and in the extras.
        WebJsInterface.mSuccessUrl = null;
        WebJsInterface.mErrorUrl = null;
        WebJsInterface.mCancelUrl = finalCancelUrl;
        Intent intent = new Intent(context, TradingPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray(PAY_TYPE_ARRAY_KEY, payTypeArray);

        if (strings.length > 0) {
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, strings);
            bundle.putStringArrayList(ORDER_ID_KEY, list);
        }
        bundle.putInt(TOTAL_FEE_KEY, totalFee);
        bundle.putInt(TOTAL_NUM_KEY, totalNum);
        bundle.putString(SERVICE_NAME_KEY, serviceName);
        bundle.putString(CANCEL_URL_KEY, finalCancelUrl);
        intent.putExtras(bundle);
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
