/*
 * Draws logistics tracking steps as a vertical timeline, one row per step showing its message and
 * time. Each row's dot and connecting line are resized and re-anchored by position. The first row
 * is highlighted and has a larger dot with a line running down from it. The last row has a line
 * running from the top down to its dot, and rows in between have a line spanning the full row
 * height.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.util.ViewUtil;

/**
 * 物流明细的适配器
 */
public class LogisticsListAdapter extends BaseCachedListAdapter<LogisticsModel> {

    public LogisticsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_logistics, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LogisticsModel model = items.get(position);
        holder.titleText.setText(model.getMessage());
        holder.timeText.setText(model.getTime());
        // Both params objects are edited in place and set back at the end, so their rules and
        // sizes stay on the view when it is recycled.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
        RelativeLayout.LayoutParams pointLayoutParams = (RelativeLayout.LayoutParams) holder.pointImage.getLayoutParams();
        // A single-item list takes this branch, because position 0 is checked before the last
        // position.
        if (position == 0) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_item_highlight));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_item_highlight));

            // The first dot is 8dp with no left margin, and the other dots are 4dp with a 2dp
            // margin, so every dot's center sits 4dp from the left edge.
            pointLayoutParams.width = ViewUtil.dpToPx(context, 8.0);
            pointLayoutParams.height = ViewUtil.dpToPx(context, 8.0);
            pointLayoutParams.leftMargin = ViewUtil.dpToPx(context, 0.0);
            // Android 4.2以上用以下代码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // removeRule exists only from API 17, so older versions skip the removal and rely
                // on addRule alone.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            // Anchoring the top to the dot and the bottom to the parent starts the line at the
            // first dot and runs it downward.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pointImage);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (position == getCount() - 1) {
            // Android 4.2以上用以下代码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            // For the last row the line runs from the parent's top down to the bottom of the dot,
            // so the track ends at the last dot.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pointImage);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_item_normal));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_time));

            pointLayoutParams.width = ViewUtil.dpToPx(context, 4.0);
            pointLayoutParams.height = ViewUtil.dpToPx(context, 4.0);
            pointLayoutParams.leftMargin = ViewUtil.dpToPx(context, 2.0);
        } else {
            // Middle rows stretch the line across the whole row height.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_item_normal));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.text_delivery_state_time));

            pointLayoutParams.width = ViewUtil.dpToPx(context, 4.0);
            pointLayoutParams.height = ViewUtil.dpToPx(context, 4.0);
            pointLayoutParams.leftMargin = ViewUtil.dpToPx(context, 2.0);
        }
        // The 3dp line margin applies to every position, after the branch.
        layoutParams.leftMargin = ViewUtil.dpToPx(context, 3.0);
        holder.pointImage.setLayoutParams(pointLayoutParams);
        holder.lineView.setLayoutParams(layoutParams);

        return view;
    }

    class ViewHolder {
        @Bind(R.id.lineView)
        View lineView;

        @Bind(R.id.titleText)
        TextView titleText;

        @Bind(R.id.timeText)
        TextView timeText;

        @Bind(R.id.pointImage)
        CircleImageView pointImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
