package com.android.mglibrary.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat (support FragmentActivity) screen with two hooks.
 * readIntentExtras() runs when a subclass sets its content, after the subclasses' own onCreate set-up
 * (a presenter included) and before the content, so values read from the Intent are in place for
 * view set-up. initView() is called by the subclass itself once its
 * content is set, and sets up the views through initViews().
 */
public abstract class MGBaseActivity extends AppCompatActivity {

    /**
     * This screen, set in onCreate, for calls that need an Activity or a Context.
     */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        readIntentExtras();
        super.setContentView(layoutResID);
    }

    /**
     * 读取 Intent 传入的参数；子类按需重写
     */
    protected void readIntentExtras() {
    }

    /**
     * 初始化界面元素；需在 setContentView 之后调用
     */
    protected void initView() {
        initViews();
    }

    /**
     * Looks up and sets up the views of the content that was set.
     */
    protected abstract void initViews();
}
