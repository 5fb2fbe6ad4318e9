/*
 * Lays out a post's photos by how many there are. No photos hides the container, and one photo
 * shows a single sized image with an optional gif or long-image tag. Two or four photos use a
 * two-column grid, and any other count uses three columns. Grid cells come from an IMPhotoAdapter
 * that is rebuilt on each setPhotos call with the shared cell size. The single image's URL is kept
 * in imageUrl so that a tap on it opens a photo preview with one item.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.ui.adapter.IMPhotoAdapter;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UINavi;

import java.util.ArrayList;
import java.util.List;

public class IMItemPhotoView extends LinearLayout {

    @Bind(R.id.single_pic)
    ImageView mSinglePic;
    @Bind(R.id.tag)
    TextView mTag;
    @Bind(R.id.gridview)
    GridView mGridView;
    @Bind(R.id.photo_container)
    FrameLayout mPhotoContainer;

    /**
     * Only the one-photo branch of setPhotos assigns this field. While it is still empty, taps on
     * the single image open nothing.
     */
    private String imageUrl = "";

    /**
     * Computed once, when the class loads: the screen width minus dpToPx(38), divided into three
     * equal cells. With a width of 1080 and dpToPx returning 114, each cell is (1080 - 114) / 3 =
     * 322 pixels, and integer division drops any remainder.
     */
    private static final int gridItemSize = ((int) ViewUtil.getScreenWidth() - ViewUtil.dpToPx(AppApplication.getAppContext(), 38)) / 3;

    public IMItemPhotoView(Context context) {
        super(context);

        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.im_item_photo, this, true);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.single_pic})
    public void onClick(View view) {
        int which = view.getId();

        switch (which) {
            case R.id.single_pic:
                if (!TextUtils.isEmpty(imageUrl)) {
                    List<String> list = new ArrayList<>();
                    list.add(imageUrl);
                    UINavi.openPhotoPreview(getContext(), list);
                }

                break;

            default:
                break;
        }
    }


    public IMItemPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setPhotos(List<String> images) {

        // The cast needs the container's layout parameters to be LinearLayout ones, as they are
        // when it is a direct child of this view. The top margin is then changed in place on that
        // object.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mPhotoContainer.getLayoutParams();
        // A null list and an empty list both collapse the container and remove its top margin,
        // then return without touching the single image, the grid or the adapter.
        if (images == null || images.isEmpty()) {
            mPhotoContainer.setVisibility(View.GONE);
            layoutParams.topMargin = ViewUtil.dpToPx(getContext(), 0);
            return;
        } else {
            layoutParams.topMargin = ViewUtil.dpToPx(getContext(), 15);
            mPhotoContainer.setVisibility(View.VISIBLE);
        }

        // pre-process images, show content according to the size
        int count = images.size();
        switch (count) {
            case 1:
                imageUrl = images.get(0);
                mGridView.setVisibility(View.GONE);
                mSinglePic.setVisibility(View.VISIBLE);
                String imgUrl = ImageLoaderUtils.getSuffixedImageUrl(getContext(), imageUrl, true);
                if (ImageLoaderUtils.isGif(imageUrl)) {
                    mTag.setVisibility(View.VISIBLE);
                    mTag.setText("gif");
                } else if (ImageLoaderUtils.isLongImage(imageUrl)) {
                    mTag.setVisibility(View.VISIBLE);
                    mTag.setText("长图");
                    imgUrl = ImageLoaderUtils.getForumLongImageUrl(imageUrl);
                } else {
                    mTag.setVisibility(View.GONE);
                }
                // The single image gets its size from the original URL, not from the suffixed or
                // long-image URL used for loading. The same width and height go both to the layout
                // parameters and to the loader.
                int[] sizes = ImageLoaderUtils.getDisplaySize(imageUrl);
                int w = sizes[0];
                int h = sizes[1];
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                mSinglePic.setLayoutParams(lp);
                MGImageLoader.loadImage(mSinglePic, imgUrl, R.drawable.load_img_dark_bg, w, h, ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
            case 4:
                mTag.setVisibility(View.GONE);
                // Display as two columns
                mGridView.setVisibility(View.VISIBLE);
                mSinglePic.setVisibility(View.GONE);
                ((MarginLayoutParams) mGridView.getLayoutParams()).rightMargin = gridItemSize;
                // The right margin set just above narrows the grid by one cell width, so two
                // columns keep roughly the cell width of the three-column layout. Four photos
                // therefore form a 2x2 grid.
                mGridView.setNumColumns(2);
                break;
            default:// Display as three columns
                mTag.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mSinglePic.setVisibility(View.GONE);
                ((MarginLayoutParams) mGridView.getLayoutParams()).rightMargin = 0;
                // Three, five, six and larger counts land here. The right margin left by the
                // two-column case is reset to 0 before this.
                mGridView.setNumColumns(3);
                break;
        }

        // A new adapter is created on every call instead of being refilled, so items from an
        // earlier list never carry over. A single photo skips this step because the grid is
        // hidden.
        if (images.size() > 1) {
            IMPhotoAdapter photoAdapter =
                    new IMPhotoAdapter(getContext(), gridItemSize);
            mGridView.setAdapter(photoAdapter);
            photoAdapter.addAll(images);
            photoAdapter.notifyDataSetChanged();
        }
    }
}
