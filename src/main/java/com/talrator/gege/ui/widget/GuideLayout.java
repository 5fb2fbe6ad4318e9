/*
 * Covers its whole area with a translucent black layer, leaving rounded holes over registered
 * views, as a guide overlay. addHighlightView records each target view with a corner radius and
 * gives the decorator the view's on-screen bounds so it can add hints. onDraw then cuts one hole
 * per recorded view and paints the dim layer over the rest. Both places turn global visible bounds
 * into local ones by subtracting only the status bar height, so the layout is expected to sit
 * directly below the status bar at the left edge.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrator.gege.util.ViewUtil;

import java.util.ArrayList;

public final class GuideLayout extends RelativeLayout {
    private Rect tempRect = new Rect();
    private RectF tempRectF = new RectF();
    private Path clipPath = new Path();
    private Paint paint = new Paint();
    private ArrayList<HighlightViewHolder> highlightViews;
    private HighlightViewDecorator highlightViewDecorator;

    public GuideLayout(Context context) {
        super(context);
        updateLayerType();
        // A ViewGroup skips onDraw by default; clearing that flag lets the dim layer be painted.
        setWillNotDraw(false);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLayerType();
        setWillNotDraw(false);
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLayerType();
        setWillNotDraw(false);
    }

    // Software layer on API 17 and lower
    private void updateLayerType() {
        // Clipping to a path is not hardware accelerated before API 18, so those versions fall
        // back to software drawing.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bound the clips, so they do not affect anything drawn after restore.
        canvas.save();
        if (highlightViews != null && highlightViews.size() > 0) {
            for (HighlightViewHolder holder : highlightViews) {
                holder.view.getGlobalVisibleRect(tempRect);
                tempRect.offset(0, -ViewUtil.getStatusBarHeight(getContext()));
                tempRectF.set(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                clipPath.reset();
                clipPath.addRoundRect(tempRectF, holder.radius, holder.radius, Path.Direction.CW);
                // DIFFERENCE removes each rounded rect from the clip, and the removals add up, so
                // drawColor leaves every hole uncovered.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            }
        }
        // #b2000000 is black at alpha 0xb2, about 70% opacity.
        canvas.drawColor(Color.parseColor("#b2000000"));
        canvas.restore();

        super.onDraw(canvas);
    }

    public void setHighlightViewDecorator(HighlightViewDecorator highlightViewDecorator) {
        this.highlightViewDecorator = highlightViewDecorator;
    }

    public void addHighlightView(HighlightViewHolder highlightViewHolder) {
        if (highlightViewDecorator == null) {
            // The decorator must be set first because each added view is passed to it straight
            // away.
            throw new RuntimeException("you must set HighlightViewDecorator before addHighlightView");
        }
        if (highlightViews == null) {
            highlightViews = new ArrayList<>();
        }
        // A null holder, or one with no view, is skipped without error, after the list has already
        // been created.
        if (highlightViewHolder != null && highlightViewHolder.view != null) {
            highlightViews.add(highlightViewHolder);
            Rect rect = new Rect();
            // Bounds are read only once here for the decorator, while onDraw reads them again on
            // each frame, so the holes follow the view but decorations placed here do not.
            highlightViewHolder.view.getGlobalVisibleRect(rect);
            rect.offset(0, -ViewUtil.getStatusBarHeight(getContext()));
            highlightViewDecorator.decorate(this, highlightViewHolder.view, rect);
        }
    }


    public interface HighlightViewDecorator {
        void decorate(GuideLayout guideLayout, View view, Rect bounds);
    }

    /**
     * radius is the corner radius in pixels, used for both x and y of the hole.
     */
    public static class HighlightViewHolder {
        public View view;
        public float radius;

        public HighlightViewHolder(View view, float radius) {
            this.view = view;
            this.radius = radius;
        }


    }


}
