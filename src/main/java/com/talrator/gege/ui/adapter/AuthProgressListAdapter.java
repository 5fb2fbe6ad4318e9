/*
 * Shows one owner verification application per list row: community name, submission time and a
 * status label. getView reuses a recycled row through the holder kept in its tag, or inflates a
 * new one, then fills the holder's text views from the item at that position.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.BeanAuthProgress;
import com.talrator.gege.util.FormatUtils;

/**
 * 业主认证进度列表Adpater
 */
public class AuthProgressListAdapter extends
		BaseCachedListAdapter<BeanAuthProgress.DataEntity.ApplysEntity> {

	ViewHolder holder;

	public AuthProgressListAdapter(Context context) {
		super(context);
	}

	/**
	 * ViewHolder班上管理View
	 */
	class ViewHolder {
		@Bind(R.id.nameText)
		TextView communityNameTv;
		@Bind(R.id.statusText)
		TextView timeTv;
		@Bind(R.id.timeText)
		TextView statusTv;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its holder stored as the tag, so later calls with this row
		// skip the view lookups.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lock_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanAuthProgress.DataEntity.ApplysEntity data = items.get(position);
		// A null item leaves the row showing whatever the recycled view last held.
		if (data == null) {
			return convertView;
		}
		int status = data.getStatus();
		long time = data.getCrts();
		// crts is in seconds, so it is scaled to milliseconds, e.g. 1500000000 becomes
		// 1500000000000. Zero clears the time.
		if(time != 0) {
			holder.timeTv.setText(FormatUtils.formatFullDateTime(time * 1000));
		} else {
			holder.timeTv.setText("");
		}
		String communityName = data.getCommunity().getName();
		if(!TextUtils.isEmpty(communityName)){
			holder.communityNameTv.setText(communityName);

		} else {
			holder.communityNameTv.setText("");
		}
		int defaultColor = context.getResources().getColor(R.color.text_phone_number);
		int statuColor = context.getResources().getColor(R.color.dark_orange);
		// Status 0 shows in progress, 1 shows pass, and any other value shows deny; only status 2
		// gets the orange color, so status 3 reads deny in the default color.
		holder.statusTv.setText(status == 0 ? R.string.auth_progressing : status == 1 ? R.string.auth_pass :R.string.auth_deny);
		holder.statusTv.setTextColor(status == 2 ? statuColor : defaultColor);

		return convertView;
	}

}
