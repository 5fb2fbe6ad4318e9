/*
 * Shows nearby or searched boards in two-line rows taken from the items list inherited from
 * BaseCachedListAdapter. addItems appends a page and keeps earlier ones, so starting a new list
 * needs clearItems first.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.BoardNearbyModel;

import java.util.List;

/**
 * Nearby or searched boards: the board name over the number of people taking part in it.
 */
public class ChooseBoardAdapter extends BaseCachedListAdapter<BoardNearbyModel.DataEntity.BoardsEntity> {

    public ChooseBoardAdapter(Context context) {
        super(context);
    }

    /**
     * Appends a page; the caller notifies the list.
     */
    public void addItems(List<BoardNearbyModel.DataEntity.BoardsEntity> boards) {
        addAll(boards);
    }

    public void clearItems() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Both text lines are set on every call, so no text from
        // the row's previous board remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The board's delivery_count fills the hint_people_count string on the second line.
        BoardNearbyModel.DataEntity.BoardsEntity board = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(board.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                getFormattedString(R.string.hint_people_count, board.getDelivery_count()));
        return convertView;
    }
}
