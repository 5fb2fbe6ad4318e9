/*
 * Lists city names one per row from the inherited items list. setData replaces that list as a
 * whole through setItems.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.gege.network.model.rsp.CityModel;

import java.util.List;

/**
 * One row per city, showing its name.
 */
public class ChooseCityAdapter extends BaseCachedListAdapter<CityModel.DataBean.CitysBean> {

    public ChooseCityAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the whole list; the caller notifies the list.
     */
    public void setData(List<CityModel.DataBean.CitysBean> cities) {
        setItems(cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row only needs its single text line reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getName());
        return convertView;
    }
}
