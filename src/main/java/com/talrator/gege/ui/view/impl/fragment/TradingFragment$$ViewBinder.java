/*
 * Binds the trading fragment's layout views to its fields and sends clicks on three of them to the
 * fragment's onClick. bind looks up each view id in source through the finder, casts it to the
 * field's type and stores it on target. The back icon, the city label and the cart container also
 * get a click listener. unbind sets every field that bind set back to null, so the fields stay
 * empty until bind runs again.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The type bound T lets the binder write the fragment's non-private view fields and call its
 * onClick directly.
 */
public class TradingFragment$$ViewBinder<T extends TradingFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup is required, so an id missing from the layout fails binding with an error that
     * names the field from the description string. The fields are then left partly set.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Warnings--variable types may not be compatible
        view = (View) finder.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onClick'");
        target.mBackIcon = (FrameLayout) finder.castView(view, R.id.back_icon, "field 'mBackIcon'");
        // ButterKnife's debouncing listener drops a click that arrives while an earlier bound
        // click is still pending, so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All three listeners call the same onClick, which switches on the view id.
                target.onClick(v);
            }
        });
        // Warnings--variable types may not be compatible
        target.mWebView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.web_view, "field 'mWebView'"),
                R.id.web_view, "field 'mWebView'");
        // Warnings--variable types may not be compatible
        target.mTxtTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTxtTitle'"),
                R.id.title, "field 'mTxtTitle'");
        // Warnings--variable types may not be compatible
        view = (View) finder.findRequiredView(source, R.id.choose_city, "field 'mTxtCity' and method 'onClick'");
        target.mTxtCity = (TextView) finder.castView(view, R.id.choose_city, "field 'mTxtCity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Warnings--variable types may not be compatible
        target.mPtrFrameLayout = (PtrFrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.ptr, "field 'mPtrFrameLayout'"),
                R.id.ptr, "field 'mPtrFrameLayout'");
        // Warnings--variable types may not be compatible
        target.mGoodsCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.goods_count, "field 'mGoodsCount'"),
                R.id.goods_count, "field 'mGoodsCount'");
        // Warnings--variable types may not be compatible
        target.mImgShopCart = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_shop_cart, "field 'mImgShopCart'"),
                R.id.img_shop_cart, "field 'mImgShopCart'");
        // Warnings--variable types may not be compatible
        view = (View) finder.findRequiredView(source, R.id.shop_car, "field 'mShopCarRoot' and method 'onClick'");
        target.mShopCarRoot = (FrameLayout) finder.castView(view, R.id.shop_car, "field 'mShopCarRoot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // No cast is needed here because the field is a plain View.
        target.mTopOffsetView = (View) finder.findRequiredView(source, R.id.top_offset_view, "field 'mTopOffsetView'");
    }

    /**
     * The fields set to null here are the same ones bind set.
     */
    @Override
    public void unbind(T target) {
        target.mBackIcon = null;
        target.mWebView = null;
        target.mTxtTitle = null;
        target.mTxtCity = null;
        target.mPtrFrameLayout = null;
        target.mGoodsCount = null;
        target.mImgShopCart = null;
        target.mShopCarRoot = null;
        target.mTopOffsetView = null;
    }
}
