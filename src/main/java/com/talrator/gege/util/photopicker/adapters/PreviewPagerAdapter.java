/*
 * A ViewPager adapter that reports zero pages. A page's key object is its own view:
 * isViewFromObject matches the two by identity, and destroyItem removes that view from the
 * container.
 */
package com.talrator.gege.util.photopicker.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 预览照片 ViewPager Adapter
 */
public class PreviewPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
