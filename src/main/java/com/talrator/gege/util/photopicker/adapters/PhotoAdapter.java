/*
 * Supplies a photo grid in which, when showCamera is on, position 0 is a camera cell and each
 * later position maps to the photo one index back. In multiple-selection mode each cell shows a
 * check mark and a mask. Tapping a cell toggles the photo's path in selectedPaths, capped at
 * maxCount, and then notifies the PhotoClickCallBack. Callers set the mode, the max count and the
 * selected list before the grid draws; setMode(1) makes sure a list exists. Cells are square, each
 * a third of the screen width less a small gap.
 */
package com.talrator.gege.util.photopicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.photopicker.beans.Photo;
import com.talrator.gege.util.photopicker.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择Adapter
 */
public class PhotoAdapter extends BaseAdapter {
    private static final String TAG       = "PhotoAdapter";
    /**
     * Two view types let the list recycle photo cells only at photo positions, so a convertView
     * reaching the photo branch always carries a ViewHolder tag.
     */
    private static final int    TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO  = 1;

    private PhotoClickCallBack callBack;
    private List<Photo>        photos;
    private boolean            showCamera = true;
    // 0: single selection, 1: multiple selection
    private int                mode       = 0;
    private List<String>       selectedPaths;
    /**
     * The cell size is computed once, when the class loads, from the application context. If 4 dp
     * comes out as 12 pixels on a 1080-pixel-wide screen, each cell is (1080 - 12) / 3 = 356
     * pixels, and integer division drops any remainder.
     */
    private static final int   itemSize   = (OtherUtils.getScreenWidth(AppApplication.getInstance()) - OtherUtils.dpToPx(AppApplication
            .getInstance(), 4.0F)) / 3;
    /**
     * The limit starts at 0, so until setMaxCount is called the limit check refuses every new
     * selection.
     */
    private int                maxCount;

    public PhotoAdapter(Context context, List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // For example, with the camera shown and 5 photos, the grid has 6 cells.
        return showCamera ? photos.size() + 1 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && showCamera) ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The camera cell is inflated fresh on every call and its tag is cleared. It is sized
        // through list layout params, so it never reaches the ViewHolder path.
        if (getItemViewType(i) == TYPE_CAMERA) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_camera_layout, null);
            view.setTag(null);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        } else {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_layout, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Photo photo = getItem(i);
            final ViewHolder viewHolder = holder;
            // In single-selection mode the check mark is hidden, and this branch attaches no
            // toggle listener.
            holder.imgCheck.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            if (mode == 1) {
                if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                    holder.imgCheck.setSelected(true);
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheck.setSelected(false);
                    holder.maskView.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind so the captured photo and holder match
                // the row now shown, not the one the recycled view held before. The listener needs
                // selectedPaths to be non-null.
                holder.wrapLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedPaths.contains(photo.getPath())) {
                            viewHolder.maskView.setVisibility(View.GONE);
                            viewHolder.imgCheck.setSelected(false);
                            selectedPaths.remove(photo.getPath());
                        } else {
                            // The limit is checked only when adding, so removing a path always
                            // succeeds. With maxCount 3 and three paths chosen, a fourth tap shows
                            // the toast and returns before the callback runs.
                            if (selectedPaths.size() >= maxCount) {
                                //最多只能选择指定数量的照片
                                MGToastUtil.showToast(R.string.msg_maxi_capacity);
                                return;
                            }
                            selectedPaths.add(photo.getPath());
                            viewHolder.maskView.setVisibility(View.VISIBLE);
                            viewHolder.imgCheck.setSelected(true);
                        }
                        // The callback fires after each accepted add or remove, and never after a
                        // refused one.
                        if (callBack != null) {
                            callBack.onPhotoClick();
                        }
                    }
                });
            }
            // The cell size is passed as the target width and height for the decoded image.
            MGImageLoader.displayImage(holder.imgPhoto,
                    ImageLoaderUtils.fileUri(photo.getPath()),
                    R.drawable.ic_photo_loading,
                    itemSize, itemSize);
        }
        return view;
    }

    private void initSelectedPaths() {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
    }

    /**
     * Replacing the list doesn't redraw the grid; notifyDataSetChanged has to follow.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    @Override
    public Photo getItem(int position) {
        // With the camera shown, position 0 yields null and position 3 yields photos.get(2).
        if (showCamera) {
            if (position == 0) {
                return null;
            } else {
                return photos.get(position - 1);
            }
        } else {
            return photos.get(position);
        }
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * The list is kept by reference, so toggles in the grid change the caller's list, and
     * getSelectedPaths returns that same object.
     */
    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Only mode 1 creates an empty list, and only when none is set yet, so a list passed earlier
     * through setSelectedPaths is kept.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            initSelectedPaths();
        }
    }

    public void setPhotoClickCallBack(PhotoClickCallBack callBack) {
        this.callBack = callBack;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    static class ViewHolder {
        private ImageView   imgPhoto;
        private ImageView   imgCheck;
        private View        maskView;
        private FrameLayout wrapLayout;

        public ViewHolder(View view) {
            imgPhoto = view.findViewById(R.id.imageview_photo);
            imgCheck = view.findViewById(R.id.checkmark);
            maskView = view.findViewById(R.id.mask);
            wrapLayout = view.findViewById(R.id.wrap_layout);
        }
    }

    public interface PhotoClickCallBack {
        void onPhotoClick();
    }
}
