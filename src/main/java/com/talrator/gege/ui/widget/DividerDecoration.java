/*
 * Draws a solid-colour horizontal bar of fixed pixel height under each RecyclerView child.
 * getItemOffsets reserves dividerHeight pixels below each item, and onDraw paints the bar into
 * that gap across the parent's width minus its left and right padding. Both steps log through
 * MGLogUtil each time they run.
 */
package com.talrator.gege.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.mglibrary.util.MGLogUtil;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private ColorDrawable divider=new ColorDrawable();
    private int dividerHeight;

    /**
     * dividerHeight is in pixels, and color is an ARGB int applied to the ColorDrawable.
     */
    public DividerDecoration(int dividerHeight, int color) {
        divider.setColor(color);
        new ShapeDrawable();
        this.dividerHeight=dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent,
                               RecyclerView.State state) {

        MGLogUtil.log("divider","height:>>>>"+dividerHeight);
        // Only a bottom offset is set, so the last item also gets a gap below it and no gap is
        // added above the first.
        outRect.set(0,0,0,dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent,
                       RecyclerView.State state) {
        drawVertical(c, parent);
    }


    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // getChildCount counts only the children attached at this moment, so bars are drawn just
        // for those items.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The cast relies on each child carrying RecyclerView.LayoutParams, which RecyclerView
            // gives to the children it lays out.
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Example: child bottom 300, bottomMargin 0, dividerHeight 2 gives top 300 and bottom 302.
            final int top = child.getBottom() + params.bottomMargin;
            // Drawn height comes from dividerHeight, not from the drawable's intrinsic height.
            final int bottom = top + dividerHeight;
            MGLogUtil.log("divider","mDivider.getIntrinsicHeight:>>>>"+divider.getIntrinsicHeight());
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
