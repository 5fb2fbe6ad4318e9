/*
 * Guide page that inflates fragment_guide_1 itself in onCreateView instead of through
 * getLayoutResId, which returns 0, and reports ll_guide1 as its header with no extra views.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseFragment;

public class SecondGuideFragment extends BaseFragment {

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_1, container, false);
        setupSkipButton(rootView, false);
        return rootView;
    }

    @Override
    public int getHeaderResId() {
        return R.id.ll_guide1;
    }

    @Override
    public int[] getExtraViewIds() {
        // An empty array rather than null, so callers can loop over it without a check.
        return new int[0];
    }
}
