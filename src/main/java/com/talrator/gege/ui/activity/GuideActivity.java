/*
 * Presents a four-page guide pager with a parallax effect. onCreate creates the adapter, then
 * addFragment appends each page and records the ids of the views that should move at different
 * speeds, keyed by the page's header resource id. ParallaxTransformer later looks those ids up by
 * the id of each page's first child, so that child's id must equal the header id the fragment
 * reports.
 */
package com.talrator.gege.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.view.impl.fragment.FirstGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.FourthGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.SecondGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.ThirdGuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private static final String TAG = "GuideActivity+";

    /**
     * Offsets start at 1.5 page widths times the scroll position, and each further registered view
     * moves half as far as the one before it.
     */
    private static final float PARALLAX_WIDTH_FACTOR = 1.5f;
    private static final float PARALLAX_DEPTH_FACTOR = 0.5f;

    @Bind(R.id.vp_guide)
    ViewPager mGuidePage;
    private GuideFragmentAdapter pagerAdapter;
    /**
     * Shared with ParallaxTransformer: it maps a header resource id to the ordered view ids to
     * shift on that page.
     */
    SparseArrayCompat<int[]> pageViewIds = new SparseArrayCompat<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);

        // All four pages are added before setAdapter, so the pager sees the final count of four
        // when it attaches. Pages appear in the order they are added.
        pagerAdapter = new GuideFragmentAdapter(getSupportFragmentManager());
        addFragment(new FirstGuideFragment());
        addFragment(new SecondGuideFragment());
        addFragment(new ThirdGuideFragment());
        addFragment(new FourthGuideFragment());
        mGuidePage.setAdapter(pagerAdapter);
        mGuidePage.setPageTransformer(true, new ParallaxTransformer(PARALLAX_WIDTH_FACTOR, PARALLAX_DEPTH_FACTOR));

    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * pagerAdapter must already exist. The header id and extra view ids are read from the fragment
     * here, when the page is registered.
     */
    private void addFragment(BaseFragment fragment) {
        pagerAdapter.addFragment(fragment);
        MGLogUtil.print(TAG + fragment.getHeaderResId());
        pageViewIds.put(fragment.getHeaderResId(), fragment.getExtraViewIds());
    }

    /**
     * Holds every page in a list, and position i returns the i-th fragment added.
     */
    class GuideFragmentAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public GuideFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
        }

        public void addFragment(BaseFragment baseFragment) {
            fragments.add(baseFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Applies shrinking horizontal offsets to each page's registered views as the pager scrolls.
     */
    class ParallaxTransformer implements ViewPager.PageTransformer {

        float widthFactor;
        float decayFactor;

        public ParallaxTransformer(float widthFactor, float decayFactor) {
            this.widthFactor = widthFactor;
            this.decayFactor = decayFactor;
        }

        // Each registered view of the page is shifted by a smaller amount than the one before it.
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void transformPage(View view, float position) {
            // Position runs from -1 to 1 as a page scrolls across. With a width of 1000 px and
            // factors 1.5 and 0.5, at position 0.2 the first view shifts 1500×0.2 = 300 px, the
            // second 150 and the third 75.
            float ratio = widthFactor * view.getWidth();
            ViewGroup viewGroup = (ViewGroup) view;
            View root = viewGroup.getChildAt(0);
            int id = root.getId();
            // The key is the id of the page's first child. A registered id that the page lacks is
            // skipped, but the ratio still shrinks, so each view's speed depends on its slot in
            // the array.
            int[] ids = pageViewIds.get(id);
            for (int resId : ids) {
                View target = view.findViewById(resId);
                if (target != null)
                    target.setTranslationX(ratio * position);
                ratio = ratio * decayFactor;
            }
        }
    }
}
