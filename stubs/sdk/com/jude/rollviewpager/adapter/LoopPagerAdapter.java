/*
 * Stand-in for rollviewpager's LoopPagerAdapter: pages that loop. With two or more real pages the
 * pager holds 100 rounds of them and starts, and comes back to rest, in the middle rounds, so
 * pages roll on in both directions without end; subclasses deal with real positions only
 * (getRealCount, getView). The RollPagerView's hint shows the real pages.
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    private static final int ROUNDS = 100;

    private final RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.rollPagerView = viewPager;
        viewPager.setHintViewDelegate(new RollPagerView.HintViewDelegate() {
            @Override
            public int getHintCount(int pagerCount) {
                return getRealCount();
            }

            @Override
            public int getHintPosition(int position) {
                int real = getRealCount();
                return real == 0 ? 0 : position % real;
            }

            @Override
            public int getRestPosition(int position) {
                return restPosition(position);
            }
        });
    }

    /** Makes the page view for a real position, 0 to getRealCount() - 1. */
    public abstract View getView(ViewGroup container, int position);

    protected abstract int getRealCount();

    /** The middle-round position showing the same page, for a position near either end. */
    private int restPosition(int position) {
        int real = getRealCount();
        if (real <= 1) {
            return Math.min(position, Math.max(real - 1, 0));
        }
        if (position >= real * 2 && position < real * (ROUNDS - 2)) {
            return position;
        }
        return real * (ROUNDS / 2) + position % real;
    }

    @Override
    public final int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * ROUNDS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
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

    /** Rebuilds the pages and brings the pager to the middle rounds. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        rollPagerView.onDataSetChanged();
    }
}
