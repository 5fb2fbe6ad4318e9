/*
 * Connects the five tap targets of the share sheet layout (img_wx, img_wx_friends, img_qq,
 * img_qZone and txt_cancel) to ShareIMDialog.onClick. bind runs once per inflated view, and after
 * that each tap on any of them reaches the same handler, which switches on the view id.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class ShareIMDialog$$ViewBinder<T extends ShareIMDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, with a message naming method 'onClick', if the layout lacks
        // this id, so each of the five ids must exist in the inflated layout.
        view = (View) finder.findRequiredView(source, R.id.img_wx, "method 'onClick'");
        // DebouncingOnClickListener drops a further click that arrives before it re-enables itself
        // on the next main-thread pass, so a quick double tap starts one share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_wx_friends, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_qq, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_qZone, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nothing to release here: bind stores no view fields on the target, only click listeners.
     */
    @Override public void unbind(T target) {
    }
}
