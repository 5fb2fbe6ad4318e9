/*
 * Feeds a list of PhotoFolder objects to a list view, one row per folder showing its name, its
 * photo count, a thumbnail of its first photo and a mark when the folder is selected. The
 * constructor fixes the thumbnail size once. getView inflates a row only when no recycled row is
 * offered, and keeps the looked-up child views in a ViewHolder stored as the row's tag so later
 * binds skip the lookups. The adapter reads the caller's list directly, so the caller's changes
 * appear on the next redraw.
 */
package com.talrator.gege.util.photopicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.R;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.photopicker.beans.Photo;
import com.talrator.gege.util.photopicker.beans.PhotoFolder;
import com.talrator.gege.util.photopicker.utils.OtherUtils;

import java.util.List;

/**
 * 文件夹选择Adapter
 */
public class FolderAdapter extends BaseAdapter {
    List<PhotoFolder> folders;
    Context           context;
    int               thumbSize;

    public FolderAdapter(Context c, List<PhotoFolder> folders) {
        this.folders = folders;
        this.context = c;
        // The thumbnail size is 90 dp converted to pixels once, and it is passed as both the width
        // and the height for every folder thumbnail.
        thumbSize = OtherUtils.dpToPx(c, 90.0F);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_floder_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PhotoFolder folder = folders.get(i);
        holder.imgSelected.setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
        holder.txtName.setText(folder.getName());
        // The label is the photo list size followed by the 张 suffix, so a folder with 12 photos
        // shows "12张".
        holder.txtCount.setText(folder.getPhotoList().size() + "张");

        List<Photo> photos = folder.getPhotoList();
        // Only folders with at least one photo get a thumbnail, and the first photo in the list
        // stands for the whole folder.
        if (photos != null && photos.size() > 0) {
            MGImageLoader.displayImage(holder.imgThumb,
                    ImageLoaderUtils.fileUri(photos.get(0).getPath()),
                    R.drawable.ic_photo_loading,
                    thumbSize, thumbSize);
        }
        return view;
    }

    static class ViewHolder {
        private ImageView imgThumb;
        private TextView  txtName;
        private TextView  txtCount;
        private ImageView imgSelected;

        public ViewHolder(View view) {
            imgThumb = view.findViewById(R.id.imageview_floder_img);
            txtName = view.findViewById(R.id.textview_floder_name);
            txtCount = view.findViewById(R.id.textview_photo_num);
            imgSelected = view.findViewById(R.id.imageview_floder_select);
        }
    }
}
