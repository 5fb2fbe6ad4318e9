/*
 * Shows a list of delivery boxes already collected, using the recycled-view pattern of a ListView
 * adapter. getView reuses a row and its ViewHolder from the view tag, fills the state, terminal
 * name and fetch time for the item at that position, and wires two taps: calling the courier
 * through the OnCallListener and opening DeliveryStateActivity for the order. The item list comes
 * from BaseCachedListAdapter through its items field, and the activity is taken from the
 * constructor's context.
 */
package com.talrator.gege.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.enums.OnCallListener;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.ui.activity.DeliveryStateActivity;
import com.talrator.gege.util.FormatUtils;
import com.talrator.gege.util.FunctionUtils;

/**
 * 已取列表适配器
 */
public class TabPickedListAdapter extends BaseCachedListAdapter<DeliveryBoxModel> {
    private static final String tag = "TabPickedListAdapter";

    /**
     * Used both to inflate rows and to start the detail screen with a transition.
     */
    private Activity activity;
    /**
     * May be null; the call button then does nothing.
     */
    private OnCallListener callListener;

    public TabPickedListAdapter(Context context, OnCallListener callListener) {
        super(context);
        // The context must be an Activity, since it is cast here and a different Context makes the
        // constructor throw ClassCastException.
        this.activity = (Activity) context;
        this.callListener = callListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag only when no recycled view is
        // offered; otherwise the stored holder is read back.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_picked_delivery, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();
        // Read from the base class's items list; position must be a valid index into it.
        final DeliveryBoxModel box = items.get(position);

        // Visibility is set on every call, so new and recycled rows alike hide the box and
        // delivery number sections and show the terminal address.
        holder.layoutBoxNumber.setVisibility(View.GONE);
        holder.layoutDeliveryNumber.setVisibility(View.GONE);
        holder.layoutUnpickedAddress.setVisibility(View.VISIBLE);

        holder.tvPickState.setText(box.getVerbose_state());

        // The terminal name is built from the whole box by FunctionUtils, and the fetch time is
        // formatted to the minute by FormatUtils.
        holder.tvReceiveAddress.setText(FunctionUtils.getTerminalNameInline(box));
        holder.tvReceiveTime.setText(FormatUtils.formatDateMinute(box.getFetch_time()));

        // Listeners are set again on each call because the holder may come from another row, and
        // the final box they capture makes each tap act on the row now shown.
        holder.btnCallCourier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListener != null) {
                    callListener.onCall(box.getOperator_mobile());
                }
            }
        });

        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with extras type 1 and the box's order_id, then fades
                // between the two screens.
                Intent intent = new Intent(activity, DeliveryStateActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("order_id", box.getOrder_id());
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        return view;
    }


    /**
     * Holds the row's views so getView finds them by field rather than by id on each reuse.
     */
    static class ViewHolder {

        @Bind(R.id.tv_receive_address0)
        TextView tvReceiveAddress0;
        @Bind(R.id.tv_pick_state)
        TextView tvPickState;
        @Bind(R.id.tv_receive_time)
        TextView tvReceiveTime;
        @Bind(R.id.tv_delivery_number)
        TextView tvDeliveryNumber;
        @Bind(R.id.layout_delivery_number)
        LinearLayout layoutDeliveryNumber;
        @Bind(R.id.tv_box_number)
        TextView tvBoxNumber;
        @Bind(R.id.layout_box_number)
        LinearLayout layoutBoxNumber;
        @Bind(R.id.tv_receive_address)
        TextView tvReceiveAddress;
        @Bind(R.id.layout_unpicked_address)
        LinearLayout layoutUnpickedAddress;
        @Bind(R.id.btn_call_courier)
        Button btnCallCourier;
        @Bind(R.id.btn_pick_by_phone)
        Button btnPickByPhone;
        @Bind(R.id.btn_pick_by_phone_not_support)
        Button btnPickByPhoneNotSupport;
        @Bind(R.id.ll_item)
        LinearLayout llItem;

        ViewHolder(View view) {
            // Fills every @Bind field from the row view when the holder is created.
            ButterKnife.bind(this, view);
        }
    }
}
