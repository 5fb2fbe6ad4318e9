package com.android.mglibrary.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment with three hooks for views that belong to the host activity's window (a title
 * area under a translucent status bar, for example). initTitleBar() runs once the fragment's view
 * is created, initActivityViews() once the host activity is created, and
 * setActivityViewsOnResume() on the first resume of each fragment view.
 */
public abstract class MGBaseFragment extends Fragment {

    /**
     * The view for which setActivityViewsOnResume() last ran. A fragment that keeps its root view
     * across onCreateView gets the hook once, however often it resumes, since the hook may grow
     * views (add the status bar height, for example).
     */
    private View resumedView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivityViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null && view != resumedView) {
            resumedView = view;
            setActivityViewsOnResume();
        }
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
    }

    /**
     * 初始化宿主 Activity 中的相关 View
     */
    protected void initActivityViews() {
    }

    /**
     * 页面可见时设置宿主 Activity 中的相关 View
     */
    protected void setActivityViewsOnResume() {
    }
}
