/*
 * Shows one picked-up delivery as a bar with box and delivery numbers, pick state, pickup time and
 * a button to call the courier. The constructors inflate item_picked_delivery into this
 * LinearLayout and bind its views. setData then fills them from a DeliveryBoxModel and stores the
 * operator's mobile number, which a tap on the call button passes to the OnCallListener.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrator.gege.R;
import com.talrator.gege.enums.OnCallListener;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.util.FormatUtils;

public class PickedItemBar extends LinearLayout {
    @Bind(R.id.tv_pick_state)
    TextView tvPickState;
    @Bind(R.id.tv_receive_address)
    TextView tvReceiveAddress;
    @Bind(R.id.tv_receive_time)
    TextView tvReceiveTime;
    @Bind(R.id.tv_receive_address0)
    TextView tvReceiveAddress0;
    @Bind(R.id.tv_delivery_number)
    TextView tvDeliveryNumber;
    @Bind(R.id.layout_delivery_number)
    LinearLayout layoutDeliveryNumber;
    @Bind(R.id.tv_box_number)
    TextView tvBoxNumber;
    @Bind(R.id.layout_box_number)
    LinearLayout layoutBoxNumber;
    @Bind(R.id.btn_call_courier)
    Button btnCallCourier;
    @Bind(R.id.btn_pick_by_phone)
    Button btnPickByPhone;
    @Bind(R.id.btn_pick_by_phone_not_support)
    Button btnPickByPhoneNotSupport;
    @Bind(R.id.ll_item)
    LinearLayout llItem;
    @Bind(R.id.layout_unpicked_address)
    LinearLayout layoutUnpickedAddress;

    /**
     * Only setData with non-null data sets this, so until then a tap on the call button passes
     * null.
     */
    private String operatorMobile;

    private OnCallListener callListener;

    public void setOnCallListener(OnCallListener callListener) {
        this.callListener = callListener;
    }

    @OnClick(R.id.btn_call_courier)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call_courier:
                // If no listener has been set, the tap does nothing.
                if (callListener != null) {
                    callListener.onCall(operatorMobile);
                }
                break;
        }
    }

    public PickedItemBar(Context context) {
        super(context);
        initView(context);
    }

    public PickedItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_picked_delivery, this, true);
        ButterKnife.bind(this);
    }

    public void setData(DeliveryBoxModel data) {
        // Visibility is reset before the null check. With null data the box and delivery rows are
        // still shown and the unpicked address is hidden, but the earlier texts and operatorMobile
        // stay as they were.
        layoutBoxNumber.setVisibility(VISIBLE);
        layoutDeliveryNumber.setVisibility(VISIBLE);
        layoutUnpickedAddress.setVisibility(GONE);
        if (data != null) {
            operatorMobile = data.getOperator_mobile();
            // Joins the number and courier name as number(name); for example, "123" and "Express"
            // give "123(Express)".
            tvDeliveryNumber.setText(String.format("%s(%s)", data.getNumber(), data
                    .getDelivery_name()));
            tvPickState.setText(data.getVerbose_state());
            tvReceiveTime.setText(FormatUtils.formatTime(data.getFetch_time()));
            // Joins the rack and box names with nothing between them; for example, "A" and "07"
            // give "A07".
            tvBoxNumber.setText(String.format("%s%s", data.getRack_name(), data.getBox_name()));
        }
    }
}
