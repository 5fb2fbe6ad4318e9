/*
 * Guide page built like SecondGuideFragment but from fragment_guide_2, with ll_guide2 as its
 * header; onCreateView inflates the layout directly, so getLayoutResId returns 0 and initViews and
 * bindViews do nothing.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseFragment;

public class ThirdGuideFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_2, container, false);
        setupSkipButton(rootView, false);
        return rootView;
    }

    @Override
    public int getHeaderResId() {
        return R.id.ll_guide2;
    }

    @Override
    public int[] getExtraViewIds() {
        // Returns an empty array rather than null, meaning this page adds no views beyond the
        // header.
        return new int[0];
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {

    }
}
