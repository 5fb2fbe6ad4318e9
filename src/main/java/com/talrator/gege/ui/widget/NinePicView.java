/*
 * Lays out a list of picture URLs as a grid of square ImageViews: two columns when there are two
 * or four pictures, three columns otherwise. setPic replaces every child with a new ImageView per
 * URL and records a PicItemModel pairing each URL with its view. loadImages then fetches each
 * picture into its view. onMeasure sizes the grid from the child count alone, and onLayout fills
 * rows left to right, wrapping when the next square would pass the measured width, so the
 * two-column case comes from the narrower width. Taps are reported through OnItemClickListener
 * with the picture's index.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.PicItemModel;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NinePicView extends ViewGroup {
    private static final String TAG = "NinePicView";
    /**
     * These sizes are computed once, when the class loads, from the application context and the
     * screen width, so the application context must already be available at that point.
     */
    private static final int EDGE_PADDING = ViewUtil.dpToPx(AppApplication.getAppContext(), 15);
    private static final int GAP = ViewUtil.dpToPx(AppApplication.getAppContext(), 4);
    /**
     * Three squares and two gaps fit between the 15 dp side paddings. For example, with a 1080 px
     * screen, 45 px padding and a 12 px gap, this is (1080 - (90 + 24)) / 3 = 322 px.
     */
    private static final int ITEM_SIZE = ((int) ViewUtil.getScreenWidth()
            - (EDGE_PADDING * 2 +  GAP * 2)) / 3;

    private List<String> urls;
    private ArrayMap<String, ImageView> imageViews = new ArrayMap<>(9);
    /**
     * Holds one entry per URL from the last non-empty setPic call, in the same order as the
     * children.
     */
    private List<PicItemModel> models = new ArrayList<>(9);
    private OnItemClickListener itemClickListener;

    public NinePicView(Context context) {
        super(context);
    }

    public NinePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        int cWidth = 0;
        int cHeight = 0;
        int cMarginW = 0;
        int cMarginH = 0;
        View childView;
        for (int i = 0; i < cCount; i++) {
            childView = getChildAt(i);
            cWidth = ITEM_SIZE;
            cHeight = ITEM_SIZE;
            // Wraps to the next row when this square would overrun the width set by onMeasure.
            // With four children the width is 2 * ITEM_SIZE + GAP, so the third child would end at
            // 3 * ITEM_SIZE + 2 * GAP and wraps, giving a 2 by 2 grid. With the three-column
            // width, the third child ends exactly at the edge and stays on the row.
            if (cMarginW + cWidth > getMeasuredWidth()) {
                cMarginH += cHeight + GAP;
                cMarginW = 0;
            }

            childView.layout(cMarginW, cMarginH, cMarginW + cWidth, cMarginH
                    + cHeight);
            cMarginW += cWidth + GAP;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cCount = getChildCount();
        int measureWidth = 0;
        int measureHeight = 0;
        // The size depends only on the child count. The rows needed are the child count divided by
        // the columns, rounded up, each ITEM_SIZE tall with GAP between rows; more than nine
        // pictures keep the three rows of nine.
        if (cCount == 4 || cCount == 2) {
            measureWidth = ITEM_SIZE * 2 + GAP;
            if (cCount == 2) {
                measureHeight = ITEM_SIZE;
            }
            if (cCount == 4) {
                measureHeight = ITEM_SIZE * 2 + GAP;
            }
        } else {
            measureWidth = ITEM_SIZE * 3 + GAP * 2;
            if (cCount == 1 || cCount == 3) {
                measureHeight = ITEM_SIZE;
            }

            if (cCount == 5 || cCount == 6) {
                measureHeight = ITEM_SIZE * 2 + GAP;
            }

            if (cCount >= 7) {
                measureHeight = ITEM_SIZE * 3 + GAP * 2;
            }
        }
        // The measure specs passed in are ignored. With no children the width is three columns and
        // the height is zero.
        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(final int index, List<String> picUrls);
    }

    /**
     * An empty list returns at once and keeps the pictures already shown, while a null list throws
     * on isEmpty. Otherwise every child is removed and rebuilt, so each call creates one new
     * ImageView per URL.
     */
    public void setPic(final List<String> picUrls) {
        if(picUrls.isEmpty()){
            return;
        }
        this.urls = picUrls;
        models.clear();
        removeAllViews();
        for (int i = 0; i < picUrls.size(); i++) {
            ImageView itemView = new ImageView(getContext());
            this.addView(itemView, new LayoutParams(ITEM_SIZE, ITEM_SIZE));
            PicItemModel model = new PicItemModel();
            model.setImageUrl(picUrls.get(i));
            model.setImageView(itemView);
            models.add(model);
            // Copied into a final local so that each listener reports its own position.
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener receives the caller's list object itself, so later changes
                        // the caller makes to that list are visible here.
                        itemClickListener.onItemClick(index, picUrls);
                    }
                }
            });
        }
        loadImages();
    }

    private void loadImages() {
        for (int i = 0; i < models.size(); i++) {
            PicItemModel model = models.get(i);
            String url = model.getImageUrl();
            // Checks the URL against the same position in urls. setPic fills both from one list,
            // so they match after setPic.
            if (url.equals(urls.get(i))) {
                String imgurl = ImageLoaderUtils.getSuffixedImageUrl(getContext(), url, false);
                // Each picture is requested as an ITEM_SIZE square and center-cropped, with
                // load_img_dark_bg shown until it arrives.
                MGImageLoader.loadImage(getContext(), model.getImageView(), imgurl, R.drawable.load_img_dark_bg, ITEM_SIZE
                        , ITEM_SIZE, ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
