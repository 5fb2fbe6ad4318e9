/*
 * Shows a list of image URLs as square thumbnails of photoSize pixels each. Tapping a thumbnail
 * opens the photo preview over the whole list, starting at that thumbnail.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.R;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.helper.UINavi;

/**
 * 照片列表adapter
 */
public class IMPhotoAdapter extends BaseCachedListAdapter<String> {

    /**
     * Edge length in pixels, used both for the cell's layout size and for the decode size passed
     * to the image loader.
     */
    private int photoSize;

    public IMPhotoAdapter(Context context, int photoSize) {
        super(context);
        this.photoSize = photoSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            // Passing parent with attach set to false lets the layout root get params for the
            // parent without being added to it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_photo, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String url = items.get(position);
        String suffixedUrl = ImageLoaderUtils.getSuffixedImageUrl(context, url, false);
        // Set on every bind; these are FrameLayout params, so they assume the photo's parent is a
        // FrameLayout.
        holder.mPhoto.setLayoutParams(new FrameLayout.LayoutParams(photoSize, photoSize));
        // The placeholder drawable shows until the image loads; center crop fills the square and
        // trims the longer side.
        MGImageLoader.displayImage(holder.mPhoto, suffixedUrl, R.drawable.load_img_dark_bg, photoSize, photoSize, ImageView.ScaleType.CENTER_CROP);
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UINavi.openPhotoPreviewAt(context, getItems(), position, false);
            }
        });
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.photo)
        ImageView mPhoto;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
