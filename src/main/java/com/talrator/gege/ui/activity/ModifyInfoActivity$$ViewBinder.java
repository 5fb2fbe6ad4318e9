/*
 * Wires ModifyInfoActivity's layout views into its fields and click handler. bind looks up each
 * required view in the source, casts it into the matching field, and attaches debounced click
 * listeners that all forward to the one onClick method; unbind clears the same fields afterward.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.CircleImageView;

public class ModifyInfoActivity$$ViewBinder<T extends ModifyInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view variable is reused, so each listener attaches to the view found just before it.
   * findRequiredView throws, naming the given description, if the id is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_header_middle_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_header_middle_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar' and method 'onClick'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    // The avatar is both a field and a click target, so it gets a listener routed to onClick,
    // which branches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_phone, "field 'txtPhone'");
    target.txtPhone = finder.castView(view, R.id.txt_phone, "field 'txtPhone'");
    view = finder.findRequiredView(source, R.id.tv_board, "field 'tvBoardName'");
    target.tvBoardName = finder.castView(view, R.id.tv_board, "field 'tvBoardName'");
    // mTitleArea is stored as a plain View with no cast, since it is only used to adjust the
    // header layout.
    view = finder.findRequiredView(source, R.id.title_area, "field 'mTitleArea'");
    target.mTitleArea = view;
    // These three views have no field and are found only to attach listeners, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.fl_choose_board, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_modify_name, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Only the six fields are nulled; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.userAvatar = null;
    target.txtName = null;
    target.txtPhone = null;
    target.tvBoardName = null;
    target.mTitleArea = null;
  }
}
