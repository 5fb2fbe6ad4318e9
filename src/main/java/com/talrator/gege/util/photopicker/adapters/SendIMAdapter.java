/*
 * Shows a grid of chosen image paths, where any entry that TextUtils.isEmpty accepts is drawn as
 * an add-photo cell. Tapping that cell or a photo's delete badge passes the position to the
 * PhotoListener, which makes any change to the list. Tapping a real photo opens a preview of the
 * non-empty paths. Rows are recycled through a ButterKnife-bound ViewHolder.
 */
package com.talrator.gege.util.photopicker.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.helper.UINavi;
import com.talrator.gege.util.photopicker.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片Adapter
 */
public class SendIMAdapter extends BaseAdapter {
    /**
     * The cell size is computed once at class load as the screen width less 34 dp, split into
     * three. If 34 dp is 102 pixels on a 1080-pixel-wide screen, each cell is (1080 - 102) / 3 =
     * 326 pixels.
     */
    private static final int itemSize   = (OtherUtils.getScreenWidth(AppApplication.getInstance()) - OtherUtils.dpToPx(AppApplication.getInstance(), 34)) / 3;

    public static final String  EMPTY_PATH  = "";
    private PhotoListener listener;

    private List<String> paths;
    private Activity activity;

    public SendIMAdapter(Activity activity,List<String> paths, PhotoListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if(view==null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
            // The square size is set only when the row is inflated, and recycled rows keep it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize,itemSize);
            holder.imgPhoto.setLayoutParams(params);

        }else{
            holder = (ViewHolder) view.getTag();
        }


        final String path= getItem(i);
        if(TextUtils.isEmpty(path)) {
            holder.imgPhoto.setImageResource(R.drawable.icon_add_photo);
        }else{
            MGImageLoader.displayImage(holder.imgPhoto,
                    ImageLoaderUtils.fileUri(path),
                    R.drawable.icon_add_photo,
                    itemSize, itemSize);
        }

        holder.imgDelete.setVisibility(TextUtils.isEmpty(path)?View.GONE:View.VISIBLE);

        // The listeners are set on every bind so the captured i and path belong to the row now
        // shown.
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(path)){
                    if(listener!=null) listener.onAddClick(i);
                }else{
                    // The preview works on a copy, so the adapter's list stays unchanged. Each
                    // entry equal to EMPTY_PATH is removed in a loop because remove(Object) drops
                    // only the first match, and i is passed unchanged as the start index.
                    ArrayList<String> copyList = new ArrayList<>(paths);
                    while (copyList.contains(EMPTY_PATH)) {
                        copyList.remove(EMPTY_PATH);
                    }
                    UINavi.openPhotoPreviewAt(activity, copyList,i, true);
                }
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter never changes paths itself; deletion is left to the listener.
                if(listener!=null) listener.onDeleteClick(i);
            }
        });
        return view;
    }

    static class ViewHolder {
        @Bind(R.id.img_photo)
        ImageView imgPhoto;
        @Bind(R.id.img_delete)
        ImageView imgDelete;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    public interface PhotoListener{
        void onAddClick(int position);
        void onDeleteClick(int position);
    }

    /**
     * Replacing the list doesn't redraw the grid; notifyDataSetChanged has to follow.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
