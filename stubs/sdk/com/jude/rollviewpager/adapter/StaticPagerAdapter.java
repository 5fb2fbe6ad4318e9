/*
 * Stand-in for rollviewpager's StaticPagerAdapter: a PagerAdapter over a fixed set of page views
 * made by getView. A page view taken off the pager is kept and used again for its position until
 * the data changes; every change makes the pager rebuild its pages.
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class StaticPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    /** Makes the page view for a position. */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = findViewByPosition(container, position);
        container.addView(view);
        onBind(view, position);
        return view;
    }

    /** Called each time a page view is placed in the pager: marks it as the view of its position. */
    public void onBind(View view, int position) {
        view.setTag(position);
    }

    private View findViewByPosition(ViewGroup container, int position) {
        for (View view : views) {
            if (Integer.valueOf(position).equals(view.getTag()) && view.getParent() == null) {
                return view;
            }
        }
        View view = getView(container, position);
        views.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        views.clear();
        super.notifyDataSetChanged();
    }
}
