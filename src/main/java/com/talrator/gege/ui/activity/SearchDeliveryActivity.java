/*
 * Lets the user type or scan a tracking number, pick a carrier, and query the delivery status. The
 * number may come prefilled from the intent or from a scan result. The carrier code arrives
 * through an event-bus event after the company picker is opened. search validates the input,
 * disables the button and calls queryDelivery. The response turns the button back on and opens
 * either the order-state screen or the logistics detail screen.
 */
package com.talrator.gege.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanDeliveryDetailModel;
import com.talrator.gege.network.model.rsp.DeliveryDetailModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.LogisticsListAdapter;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.helper.UINavi;

import java.util.ArrayList;

public class SearchDeliveryActivity extends BaseActivity {
    private static final String TAG = "SearchDeliveryActivity";
    public static final String EXTRA_NUMBER = "number";
    @Bind(R.id.et_inputDelivery)
    EditText et_deliveryNumber;
    @Bind(R.id.tv_chooseDeliveryCompany)
    TextView tvChooseDeliveryCompany;
    @Bind(R.id.btn_search)
    Button btnSearch;

    /**
     * Starts as the intent extra, then is overwritten by the trimmed input each time search runs.
     */
    private String deliveryNumber;
    /**
     * Null until a DeliverySelectEvent arrives; search refuses to run without it.
     */
    private String companyCode;
    private LogisticsListAdapter logisticsAdapter;
    private boolean canSearch = true;

    /**
     * While a query is pending, the button shows progress text and ignores taps. Every path
     * through queryDelivery's response turns it back on.
     */
    private void setSearchButtonState(boolean canSearch) {
        if (canSearch) {
            btnSearch.setClickable(true);
            btnSearch.setText(R.string.btn_search);
        } else {
            btnSearch.setClickable(false);
            btnSearch.setText("查询中...");
        }
    }

    private void search() {
        //隐藏键盘
        InputMethodUtils.hideKeyboard(getCurrentFocus(), activity);
        //检测输入
        deliveryNumber = et_deliveryNumber.getText().toString().trim();
        // Numbers shorter than four characters after trimming are rejected; "123" gets the toast
        // and no request.
        if (TextUtils.isEmpty(deliveryNumber) || deliveryNumber.length() < 4) {
            MGToastUtil.show(R.string.please_input_number);
            return;
        }
        if (TextUtils.isEmpty(companyCode)) {
            MGToastUtil.show(R.string.please_select_company);
            return;
        }
        //防重复点击
        if (canSearch) {
            // The button is disabled before the request goes out, so a second tap cannot send
            // another.
            setSearchButtonState(false);
            queryDelivery(deliveryNumber, companyCode);
        }
    }

    private void initLogisticsAdapter() {
        logisticsAdapter = new LogisticsListAdapter(activity);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // May be null; initViews fills the input only when it is non-empty.
        deliveryNumber = intent.getStringExtra(EXTRA_NUMBER);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.search_search);
        setRightIcon(R.drawable.ic_title_search_delivery_scan);
        if (!TextUtils.isEmpty(deliveryNumber)) {
            et_deliveryNumber.setText(deliveryNumber);
            et_deliveryNumber.requestFocus();
        }
        initLogisticsAdapter();
    }

    @Override
    protected void onCameraPermissionGranted() {
        UINavi.openCaptureForResult(this);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The scan icon first checks camera permission; onCameraPermissionGranted then opens the
        // scanner for a result.
        checkCameraPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the input unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UINavi.REQUEST_CODE_SCAN:
                String result = data.getStringExtra("RESULT");
                if (!TextUtils.isEmpty(result)) {
                    et_deliveryNumber.setText(result);
                    et_deliveryNumber.requestFocus();
                    // Puts the cursor after the last scanned character.
                    et_deliveryNumber.setSelection(result.length());
                }
                break;
        }
    }

    @OnClick({R.id.btn_search, R.id.rl_chooseDeliveryCompany})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.rl_chooseDeliveryCompany:
                // The chosen carrier comes back through onEvent, not through onActivityResult.
                MGAppUtil.startActivity(activity, DeliveryCompanyActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_delivery);
        ButterKnife.bind(this);
        initViews();
    }

    public void onEvent(Event.DeliverySelectEvent event) {
        tvChooseDeliveryCompany.setText(event.getCompanyName());
        // Stored for the next search; the label shows the name while the query uses the code.
        companyCode = event.getCompanyCode();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    private void queryDelivery(String number, String encode) {
        NetClient.queryDeliveryStatus(activity, number, encode, new MGResponseListener() {

            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BeanDeliveryDetailModel model = response.parse(BeanDeliveryDetailModel.class);
                if (model == null) {
                    setSearchButtonState(true);
                    return;
                }
                // With status 0 and data present, a response with an order opens
                // DeliveryStateActivity with type 1 and the whole model. Without an order, the
                // logistics list opens. Any other status opens the detail screen with an empty
                // list.
                if (model.getStatus() == 0) {
                    DeliveryDetailModel data = model.getData();
                    if (data == null) {
                        setSearchButtonState(true);
                        return;
                    }
                    if (data.getOrder() != null) {
                        Intent intent = new Intent(activity, DeliveryStateActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("delivery_detail_model", data);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        UINavi.openDeliveryDetail(activity, data.getLogistics());
                    }
                } else {
                    UINavi.openDeliveryDetail(activity, new ArrayList());
                }
                setSearchButtonState(true);
                MGLogUtil.log(TAG, "doQueryDelivery" + response.getBody());
            }
        });
    }
}
