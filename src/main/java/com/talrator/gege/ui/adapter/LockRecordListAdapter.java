/*
 * Shows lock records as rows with the lock's name, whether the opening succeeded and when it
 * happened. getView fills a new or recycled row from the record at its position.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.LockRecordModel;
import com.talrator.gege.util.FormatUtils;

public class LockRecordListAdapter extends BaseCachedListAdapter<LockRecordModel> {

    public LockRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lock_record, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        LockRecordModel model = items.get(position);

        // getGglock is dereferenced directly, so each record needs a non-null lock object.
        holder.nameText.setText(model.getGglock().getName());
        // Status 0 counts as success with its own text and color; any other value is shown as
        // failed.
        holder.statusText.setText(model.getStatus() == 0 ?
                R.string.open_lock_success : R.string.open_lock_failed);
        int successColor = context.getResources().getColor(R.color.text_phone_number);
        int failedColor = context.getResources().getColor(R.color.dark_orange);
        holder.statusText.setTextColor(model.getStatus() == 0 ?
                successColor : failedColor);
        // Multiplying by 1000L makes the product a long, so a large crts cannot overflow int
        // arithmetic; for example, 2000000000 becomes 2000000000000.
        holder.timeText.setText(FormatUtils.formatFullDateTime(model.getCrts() * 1000L));
        return view;
    }

    class ViewHolder {
        @Bind(R.id.nameText)
        TextView nameText;

        @Bind(R.id.timeText)
        TextView statusText;

        @Bind(R.id.statusText)
        TextView timeText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
