/*
 * Shows the communities of a city in two-line rows, name over address, from the inherited items
 * list. addItems appends a page to the rows already there, so showing another city needs
 * clearItems first.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.gege.network.model.rsp.BeanCommunity;

import java.util.List;

/**
 * Communities of the chosen city: the community name over its address.
 */
public class CommunityListAdapter extends BaseCachedListAdapter<BeanCommunity.CommunityListModel.CommunityModel> {

    public CommunityListAdapter(Context context) {
        super(context);
    }

    /**
     * A null list adds nothing; the caller notifies the list.
     */
    public void addItems(List<BeanCommunity.CommunityListModel.CommunityModel> communities) {
        // A reply whose list is missing leaves the current rows as they are instead of failing in
        // addAll.
        if (communities != null) {
            addAll(communities);
        }
    }

    public void clearItems() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Name and address are both set on every call, so a reused row shows only this community.
        BeanCommunity.CommunityListModel.CommunityModel community = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(community.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(community.getAddress());
        return convertView;
    }
}
