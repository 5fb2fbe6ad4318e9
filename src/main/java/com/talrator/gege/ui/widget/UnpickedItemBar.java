/*
 * Shows one not-yet-collected delivery as a row. The view inflates its own layout into itself,
 * binds its child views through ButterKnife, and fills them from a DeliveryBoxModel passed to
 * setData. Clicks on both buttons go to one onClick, which hands the stored model to the pick
 * listener or the model's operator mobile to the call listener; either listener may be unset.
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

/**
 * 未处理快递条目
 */
public class UnpickedItemBar extends LinearLayout {
    @Bind(R.id.tv_delivery_number)
    TextView tvDeliveryNumber;
    @Bind(R.id.tv_pick_code)
    TextView tvPickCode;
    @Bind(R.id.tv_receive_time)
    TextView tvReceiveTime;
    @Bind(R.id.tv_box_number)
    TextView tvBoxNumber;
    @Bind(R.id.tv_receive_address)
    TextView tvReceiveAddress;
    @Bind(R.id.btn_pick_by_phone)
    Button btnPickByPhone;
    @Bind(R.id.tv_receive_address0)
    TextView tvReceiveAddress0;
    @Bind(R.id.layout_delivery_number)
    LinearLayout layoutDeliveryNumber;
    @Bind(R.id.layout_box_number)
    LinearLayout layoutBoxNumber;
    @Bind(R.id.layout_unpicked_address)
    LinearLayout layoutUnpickedAddress;
    @Bind(R.id.btn_call_courier)
    Button btnCallCourier;
    @Bind(R.id.ll_item)
    LinearLayout llItem;

    /**
     * Holds the last model passed to setData, possibly null, which onClick reads.
     */
    private DeliveryBoxModel deliveryBox;
    private OnPickClickListener pickListener;
    private OnCallListener callListener;

    public UnpickedItemBar(Context context) {
        super(context);
        initView(context);
    }

    public UnpickedItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
     * which has to happen before ButterKnife.bind can find them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.item_unpicked_delivery, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Visibility is reset on every call, so a reused row shows the box and delivery-number
     * sections and hides the address section whatever its earlier state. With a null model, the
     * texts keep their previous values. For example, number 123 with delivery name X shows
     * "123(X)", and rack A with box 05 shows "A05".
     */
    public void setData(DeliveryBoxModel deliveryBox) {
        this.deliveryBox = deliveryBox;
        this.layoutBoxNumber.setVisibility(VISIBLE);
        this.layoutDeliveryNumber.setVisibility(View.VISIBLE);
        this.layoutUnpickedAddress.setVisibility(GONE);
        if (deliveryBox != null) {
            this.tvDeliveryNumber.setText(String.format("%s(%s)",
                    deliveryBox.getNumber(), deliveryBox.getDelivery_name()));
            this.tvPickCode.setText(deliveryBox.getPassword());
            this.tvReceiveTime.setText(deliveryBox.getDeliver_time());
            this.tvBoxNumber.setText(String.format("%s%s", deliveryBox.getRack_name(), deliveryBox.getBox_name()));

        }
    }

    @OnClick({R.id.btn_pick_by_phone, R.id.btn_call_courier})
    public void onClick(View view) {
        // The pick listener is called even when deliveryBox is null, while the call listener needs
        // a non-null model.
        switch (view.getId()) {
            case R.id.btn_pick_by_phone:
                if (pickListener != null)
                    pickListener.onPickClick(deliveryBox);
                break;
            case R.id.btn_call_courier:
                if (callListener != null && deliveryBox != null)
                    callListener.onCall(deliveryBox.getOperator_mobile());
                break;
        }
    }

    public void setOnCallListener(OnCallListener listener) {
        this.callListener = listener;
    }

    public void setPickListener(OnPickClickListener listener) {
        this.pickListener = listener;
    }

    /**
     * Receives this row's model, which may be null if setData was never given one.
     */
    public interface OnPickClickListener {
        void onPickClick(DeliveryBoxModel data);
    }
}
