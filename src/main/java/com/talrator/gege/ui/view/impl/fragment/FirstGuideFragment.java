/*
 * Supplies the first guide page: onCreateView inflates fragment_guide_0 itself and sets up the
 * skip button through the base class with false. getLayoutResId returns 0, the initViews and
 * bindViews hooks are empty, and getHeaderResId points the base class at ll_guide0.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseFragment;

public class FirstGuideFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return 0;
    }


    @Override
    public int getHeaderResId() {
        return R.id.ll_guide0;
    }

    @Override
    public int[] getExtraViewIds() {
        return new int[0];
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_guide_0, container, false);
        setupSkipButton(view, false);
        return view;
    }
}
