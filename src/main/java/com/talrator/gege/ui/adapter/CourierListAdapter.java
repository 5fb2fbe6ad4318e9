/*
 * Lists couriers, one row each with the logo, the delivery type as the name, and the mobile
 * number, and turns a tap on a row into a call request. getView reuses a recycled row's holder
 * from its tag or inflates item_courier, fills it from the item at that position, and sets a click
 * listener that hands the courier's mobile to the OnCallListener.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.enums.OnCallListener;
import com.talrator.gege.network.model.rsp.CourierModel;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.util.ImageLoaderUtils;

public class CourierListAdapter extends BaseCachedListAdapter<CourierModel> {

    private OnCallListener listener;

    public CourierListAdapter(Context context, OnCallListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_courier, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CourierModel courier = items.get(position);

        ImageLoaderUtils.loadAvatar(courier.getDelivery_logo(), holder.imgAvatar);

        holder.tvCourierName.setText(courier.getDelivery_type());

        holder.tvPhoneNumber.setText(courier.getMobile());

        // The listener is replaced on every bind, so a reused row calls the number it now shows;
        // with no listener the tap does nothing.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCall(courier.getMobile());
                }
            }
        });

        return convertView;
    }


    /**
     * Holds the row's views, bound once when the row is inflated and then kept in its tag.
     */
    static class ViewHolder {

        @Bind(R.id.img_avatar)
        CircleImageView imgAvatar;
        @Bind(R.id.tv_courier_name)
        TextView tvCourierName;
        @Bind(R.id.tv_phone_number)
        TextView tvPhoneNumber;
        @Bind(R.id.root)
        RelativeLayout root;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
