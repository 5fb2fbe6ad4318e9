/*
 * Lists lockers as RecyclerView rows, each showing its rack and box name next to an open button.
 * setOrders supplies the list and refreshes every row. A tap on a row's button hands that row's
 * order to the OnOneKeyOpenListener given to the constructor, so the adapter itself never opens
 * anything.
 */
package com.talrator.gege.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.EBoxOrderBean;

import java.util.List;

/**
 * 一键开箱adapter
 */
public class OpenEboxAdapter extends RecyclerView.Adapter<OpenEboxAdapter.ViewHolder> {
    /**
     * Kept by reference from setOrders; null gives an empty list.
     */
    List<EBoxOrderBean.DataEntity.OrdersEntity> orders;
    /**
     * May be null, in which case taps on the open button do nothing.
     */
    private OnOneKeyOpenListener listener;

    public OpenEboxAdapter(OnOneKeyOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final EBoxOrderBean.DataEntity.OrdersEntity order = orders.get(i);
        // Joins the two names with no separator, so rack "A" and box "12" show as "A12".
        String text = order.getRack_name() + order.getBox_name();
        viewHolder.boxName.setText(text);
        // The listener is set on each bind because holders are reused for other rows; the final
        // order it captures makes each tap report the row now shown.
        viewHolder.openBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOneKeyOpen(order);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_open_ebox, viewGroup, false);
        return new ViewHolder(v);
    }

    public void setOrders(List<EBoxOrderBean.DataEntity.OrdersEntity> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.box_name)
        TextView boxName;
        @Bind(R.id.open_box)
        Button openBox;

        ViewHolder(View viewItem) {
            super(viewItem);
            // Fills boxName and openBox from the inflated row, so both are ready before the first
            // bind.
            ButterKnife.bind(this,viewItem);

        }
    }

    public interface OnOneKeyOpenListener {
        void onOneKeyOpen(EBoxOrderBean.DataEntity.OrdersEntity data);
    }
}
