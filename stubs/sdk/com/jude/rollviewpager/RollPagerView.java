/*
 * Stand-in for rollviewpager's RollPagerView: a ViewPager that rolls on by itself every play
 * delay (0 stops it) while it is attached and not touched, with a dot hint over its bottom that
 * follows the current page. With a LoopPagerAdapter the pages loop endlessly; with any other
 * adapter rolling past the last page goes back to the first.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {

    /**
     * How a looping adapter maps pager positions to its real pages; without one, positions are
     * the pages.
     */
    public interface HintViewDelegate {
        int getHintCount(int pagerCount);

        int getHintPosition(int position);

        /** Position to jump to (without animation) when the pager comes to rest at position. */
        int getRestPosition(int position);
    }

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PagerAdapter adapter;
    private HintViewDelegate hintViewDelegate;
    private ColorPointHintView hintView;
    private int playDelay;
    private boolean attached;
    private boolean touching;
    private int hintPaddingLeft, hintPaddingTop, hintPaddingRight, hintPaddingBottom;

    private final Runnable rollOn = new Runnable() {
        @Override
        public void run() {
            if (!canPlay()) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < adapter.getCount() ? next : 0, true);
            handler.postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(hintPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && hintViewDelegate != null && adapter != null) {
                    int current = viewPager.getCurrentItem();
                    int rest = hintViewDelegate.getRestPosition(current);
                    if (rest != current) {
                        viewPager.setCurrentItem(rest, false);
                    }
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setHintViewDelegate(HintViewDelegate delegate) {
        this.hintViewDelegate = delegate;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        onDataSetChanged();
    }

    /** Called when the adapter's pages change: places the pager, redraws the hint, rolls again. */
    public void onDataSetChanged() {
        if (adapter == null || viewPager.getAdapter() != adapter) {
            return;
        }
        if (hintViewDelegate != null) {
            int current = viewPager.getCurrentItem();
            int rest = hintViewDelegate.getRestPosition(current);
            if (rest != current) {
                viewPager.setCurrentItem(rest, false);
            }
        }
        initHint();
        restartPlay();
    }

    /** Milliseconds between two pages; 0 or less stops rolling. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        restartPlay();
    }

    /** Milliseconds a page change takes. */
    public void setAnimationDurtion(final int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // A ViewPager without that scroller keeps its own duration.
        }
    }

    /** Padding around the hint, in pixels. */
    public void setHintPadding(int left, int top, int right, int bottom) {
        hintPaddingLeft = left;
        hintPaddingTop = top;
        hintPaddingRight = right;
        hintPaddingBottom = bottom;
        if (hintView != null) {
            hintView.setPadding(left, top, right, bottom);
        }
    }

    /** The hint to show; null shows none. */
    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        if (hint == null) {
            return;
        }
        hint.setPadding(hintPaddingLeft, hintPaddingTop, hintPaddingRight, hintPaddingBottom);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(hint, params);
        initHint();
    }

    private void initHint() {
        if (hintView == null || adapter == null) {
            return;
        }
        int count = adapter.getCount();
        hintView.initView(hintViewDelegate != null ? hintViewDelegate.getHintCount(count) : count);
        hintView.setCurrent(hintPosition(viewPager.getCurrentItem()));
    }

    private int hintPosition(int position) {
        return hintViewDelegate != null ? hintViewDelegate.getHintPosition(position) : position;
    }

    private boolean canPlay() {
        return playDelay > 0 && attached && !touching && adapter != null && adapter.getCount() > 1;
    }

    private void restartPlay() {
        handler.removeCallbacks(rollOn);
        if (canPlay()) {
            handler.postDelayed(rollOn, playDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            handler.removeCallbacks(rollOn);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            restartPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(rollOn);
        super.onDetachedFromWindow();
    }
}
