/*
 * Supplies the last guide page. onCreateView inflates fragment_guide_3 and hands the view to
 * initBeginButton. That method looks up bt_begin, sets up the skip button with true, and makes a
 * tap on the begin button call goToLogin from the base class.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseFragment;

public class FourthGuideFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return 0;
    }
    @Override
    public int getHeaderResId() {
        return R.id.ll_guide3;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {

    }

    private Button mBeginButton;
    final long mShowDuration = 500;
    final long mHideDuration = 200;

    /**
     * Must run after inflation because it searches the given view. A layout without bt_begin makes
     * findViewById return null, and setting the listener then throws.
     */
    private void initBeginButton(View view) {
        mBeginButton = view.findViewById(R.id.bt_begin);
        setupSkipButton(view, true);
        mBeginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_3, container, false);
        initBeginButton(view);
        return view;
    }

    @Override
    public int[] getExtraViewIds() {
        return new int[0];
    }
}
