/*
 * Attaches click handlers for the five share-sheet views to the target's onClick, so the sheet's
 * layout must contain all five ids. Each handler is a DebouncingOnClickListener, which drops extra
 * clicks that arrive before the current one is handled, and then forwards the clicked view.
 * findRequiredView fails with an error naming the onClick method when an id is absent from the
 * source, instead of returning null. No view fields are stored on the target, so unbind has
 * nothing to clear.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.img_wx, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.onClick(p0);

                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.img_wx_friends, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.onClick(p0);

                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.img_qq, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.onClick(p0);

                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.onClick(p0);

                    }
                }
        );
        view = (View) finder.findRequiredView(source, R.id.img_qZone, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.onClick(p0);

                    }
                }
        );
    }

    @Override
    public void unbind(
            T target
    ) {
    }
}
