package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.gege.network.model.rsp.LockInfoModel;

/**
 * The user's door keys: the lock name over the name of its community.
 */
public class UserLockListAdapter extends BaseCachedListAdapter<LockInfoModel> {

    public UserLockListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        LockInfoModel lock = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(lock.getName());
        // The community may be missing from the reply; the lock's own address stands in.
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                lock.getCommunity() != null ? lock.getCommunity().getName() : lock.getAddress());
        return convertView;
    }
}
