package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.talrator.gege.network.model.rsp.BaseOptionModel;

/**
 * Pay options (icon and name) with a check mark on the option the user picked last.
 */
public class PayTypeListAdapter extends BaseCachedListAdapter<BaseOptionModel> {

    /**
     * -1 until the user picks a row, so no row is checked at first.
     */
    private int selectedPosition = -1;

    public PayTypeListAdapter(Context context) {
        super(context);
    }

    /**
     * Checks the row at position and redraws the list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
                    parent, false);
        }
        BaseOptionModel option = items.get(position);
        CheckedTextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(option.getName());
        textView.setCompoundDrawablesWithIntrinsicBounds(option.getResId(), 0, 0, 0);
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()));
        textView.setChecked(position == selectedPosition);
        return convertView;
    }
}
