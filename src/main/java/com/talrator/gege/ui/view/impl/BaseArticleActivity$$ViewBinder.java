/*
 * Connects the views of a BaseArticleActivity layout to its fields and its click handler. bind
 * looks up each id in source through the Finder and casts it into the matching field. For the text
 * box, the emoji button and the photo button it also installs a DebouncingOnClickListener that
 * forwards the tap to target.onClick. unbind clears the four fields again.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.MyGridView;
import com.rockerhieu.emojicon.EmojiconEditText;

public class BaseArticleActivity$$ViewBinder<T extends BaseArticleActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup: if the id is missing, the Finder fails with an error that uses this
        // quoted text to name the field and method.
        view = finder.findRequiredView(source, R.id.editTxt_content, "field 'mEditEmojiIcon' and method 'onClick'");
        target.mEditEmojiIcon = (EmojiconEditText) finder.castView(view, R.id.editTxt_content, "field 'mEditEmojiIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_choose_emoji, "field 'imgChooseEmoji' and method 'onClick'");
        target.imgChooseEmoji = (ImageView) finder.castView(view, R.id.img_choose_emoji, "field 'imgChooseEmoji'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
        target.mGridView = (MyGridView) finder.castView(view, R.id.gridview, "field 'mGridView'");
        view = finder.findRequiredView(source, R.id.emojicons, "field 'mEmojiIconsLayout'");
        target.mEmojiIconsLayout = (FrameLayout) finder.castView(view, R.id.emojicons, "field 'mEmojiIconsLayout'");
        // The photo button only gets a listener and no field holds it, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.img_choose_photo, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mEditEmojiIcon = null;
        target.imgChooseEmoji = null;
        target.mGridView = null;
        target.mEmojiIconsLayout = null;
    }
}
