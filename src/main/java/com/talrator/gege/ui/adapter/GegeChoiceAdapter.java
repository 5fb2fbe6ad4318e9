/*
 * Builds each recommended item's row in code rather than from a layout: the ViewHolder creates a
 * white horizontal row with an 80dp picture and a title beside it, and getView fills it. Rows are
 * reused through the holder stored as the view's tag. Each bind loads the picture with Glide and
 * sets a click listener that opens the item's url.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.GegeChoiceModel;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.helper.UIHelper;

/**
 * 格格精选: the recommended shop items under the home header, each with its picture and title.
 * Tapping an item opens its page.
 */
public class GegeChoiceAdapter extends BaseCachedListAdapter<GegeChoiceModel.DataBean.RecommendsBean> {

    public GegeChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build();
            // Keeping the holder on the view lets a reused row skip building its views again.
            convertView.setTag(holder);
        } else {
            // The tag set when the row was built gives back its image and title views.
            holder = (ViewHolder) convertView.getTag();
        }

        final GegeChoiceModel.DataBean.RecommendsBean item = items.get(position);
        holder.nameText.setText(item.getTitle());
        // The image path is resolved against ImageLoaderUtils' base URL, as for the other home
        // images.
        Glide.with(context).load(ImageLoaderUtils.getImageBaseUrl(item.getImage()))
                .placeholder(R.drawable.ic_photo_loading).into(holder.image);
        // The listener is set on every bind and replaces the one left by the row's previous item,
        // so a reused row opens its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.openRefreshableWebPage(context, item.getUrl());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView nameText;

        View build() {
            // One 10dp value serves as the row's padding on all sides and as the gap between
            // picture and title.
            int padding = dp(10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(context.getResources().getColor(R.color.white));
            row.setPadding(padding, padding, padding, padding);

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture is a fixed 80dp square; CENTER_CROP fills it whatever the image's shape.
            row.addView(image, new LinearLayout.LayoutParams(dp(80), dp(80)));

            nameText = new TextView(context);
            nameText.setTextColor(context.getResources().getColor(R.color.text_444_color));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Long titles stop at two lines, so every row keeps about the picture's height.
            nameText.setMaxLines(2);
            nameText.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 gives the title all the width the picture leaves over.
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return row;
        }

        /**
         * Converts dp to pixels with the display metrics and truncates; for example, at density
         * 2.0, dp(80) gives 160.
         */
        private int dp(float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
