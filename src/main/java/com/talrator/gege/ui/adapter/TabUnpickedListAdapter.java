/*
 * Builds one list row per DeliveryBoxModel held by the cached base adapter, showing the terminal
 * name, delivery time and rack/box location. getView reuses rows through a ViewHolder stored in
 * the view's tag. It wires three actions: opening DeliveryStateActivity for the order, calling the
 * courier through OnCallListener, and phone pick-up through BTLockListener. Rows whose terminal
 * status is 1 show an error frame, which opens a fault page when the item carries a non-empty URL.
 */
package com.talrator.gege.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.talrator.gege.util.helper.UIHelper;

/**
 * 未取快递列表
 */

public class TabUnpickedListAdapter extends BaseCachedListAdapter<DeliveryBoxModel> {
    public static final int itemType = 1;

    /**
     * Callback for the phone pick-up button; it receives the whole model of the row that was
     * tapped.
     */
    public interface BTLockListener {
        void onPickByPhone(DeliveryBoxModel ebox);
    }

    /**
     * Kept as an Activity rather than a plain context because row clicks need
     * startActivityForResult and overridePendingTransition.
     */
    private Activity activity;
    private BTLockListener lockListener;
    /**
     * Either listener may be null; the click handlers check first, so a null listener turns its
     * button into a no-op.
     */
    private OnCallListener callListener;

    public TabUnpickedListAdapter(Activity context, BTLockListener lockListener, OnCallListener callListener) {
        super(context);
        this.activity = context;
        this.lockListener = lockListener;
        this.callListener = callListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent to get its layout params but not attached, because the
            // list attaches the returned view itself.
            convertView = (LayoutInflater.from(context)).inflate(R.layout.item_unpicked_delivery, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row keeps the holder created when it was first inflated, so its views are
            // not looked up again.
            holder = (ViewHolder) convertView.getTag();
        }
        final DeliveryBoxModel item = this.items.get(position);

        // Visibility is set on every call because a reused row may carry state from another item.
        // This list always hides the delivery and pick number rows and shows the box and address
        // rows.
        holder.layoutDeliveryNumber.setVisibility(View.GONE);
        holder.layoutBoxNumber.setVisibility(View.VISIBLE);
        holder.layoutPickNumber.setVisibility(View.GONE);
        holder.layoutUnpickedAddress.setVisibility(View.VISIBLE);
        holder.tvReceiveAddress.setText(FunctionUtils.getTerminalNameInline(item));
        holder.tvReceiveTime.setText(FormatUtils.formatDateMinute(item.getDeliver_time()));

        // Rack and box names are joined with no separator, so rack "A" and box "12" give "A12". A
        // null name prints as "null".
        holder.tvBoxNumber.setText(String.format("%s%s", item.getRack_name(), item.getBox_name()));

        // Listeners are replaced on each bind and capture the final item, so a reused row acts on
        // its current item, not the one it first showed.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DeliveryStateActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("order_id", item.getOrder_id());
                // Request code 1001 lets the host activity's onActivityResult recognise this
                // return. The type and order_id extras are what DeliveryStateActivity is given.
                activity.startActivityForResult(intent, 1001);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        holder.btnCallCourier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //呼叫配送员
                if (callListener != null) {
                    callListener.onCall(item.getOperator_mobile());
                }
            }
        });

        holder.btnPickByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockListener != null) {
                    lockListener.onPickByPhone(item);
                }
            }
        });


        // Only status 1 shows the error frame; any other value hides it.
        if (item.terminal_status == 1) {
            holder.flError.setVisibility(View.VISIBLE);
        } else {
            holder.flError.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the error text's space in the frame when there is no
        // fault page.
        if (TextUtils.isEmpty(item.terminal_fault_detail_url)) {
            holder.tvError.setVisibility(View.INVISIBLE);
        } else {
            holder.tvError.setVisibility(View.VISIBLE);
        }

        holder.flError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is checked again at click time, so an empty URL makes a click on the
                // frame do nothing.
                if (!TextUtils.isEmpty(item.terminal_fault_detail_url)) {
                    UIHelper.openPlainWebPage(activity, item.terminal_fault_detail_url);
                }
            }
        });
        return convertView;
    }


    /**
     * Fields stay package-private because the generated binder assigns them directly.
     */
    static class ViewHolder {
        @Bind(R.id.tv_receive_address0)
        TextView tvReceiveAddress0;
        @Bind(R.id.tv_pick_code)
        TextView tvPickCode;
        @Bind(R.id.tv_receive_time)
        TextView tvReceiveTime;
        @Bind(R.id.tv_delivery_number)
        TextView tvDeliveryNumber;
        @Bind(R.id.layout_delivery_number)
        LinearLayout layoutDeliveryNumber;
        @Bind(R.id.layout_pick_number)
        LinearLayout layoutPickNumber;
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
        @Bind(R.id.ll_item)
        LinearLayout llItem;
        @Bind(R.id.fl_error)
        FrameLayout flError;
        @Bind(R.id.tv_error)
        TextView tvError;

        /**
         * Binding throws on the first bound id missing from the layout, so item_unpicked_delivery
         * must contain every field's view.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
