/*
 * Wires the views of MeFragment's layout into its fields and click handler, and clears those
 * fields again. bind looks up each required view by id in source through the finder, casts it to
 * the field's type and stores it on the target, then attaches a debouncing click listener that
 * forwards to target.onClick for the title and six more ids. unbind nulls the same seven fields;
 * MeFragment reaches it from onDestroyView through ButterKnife.unbind.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.ui.widget.PersonalMiddleView;

public class MeFragment$$ViewBinder<T extends MeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every id listed here must exist in fragment_me.
    view = finder.findRequiredView(source, R.id.tv_integral, "field 'mTxtIntegration'");
    target.mTxtIntegration = finder.castView(view, R.id.tv_integral, "field 'mTxtIntegration'");
    view = finder.findRequiredView(source, R.id.tv_nick, "field 'tvNick'");
    target.tvNick = finder.castView(view, R.id.tv_nick, "field 'tvNick'");
    view = finder.findRequiredView(source, R.id.txt_board_name, "field 'txtBoardName'");
    target.txtBoardName = finder.castView(view, R.id.txt_board_name, "field 'txtBoardName'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.middle_view, "field 'mMiddleView'");
    target.mMiddleView = finder.castView(view, R.id.middle_view, "field 'mMiddleView'");
    view = finder.findRequiredView(source, R.id.vip, "field 'mImgVIP'");
    target.mImgVIP = finder.castView(view, R.id.vip, "field 'mImgVIP'");
    // mTitleArea is a plain View, so it is stored without castView; this one lookup serves both
    // the field and the click binding, as its description says.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleArea' and method 'onClick'");
    target.mTitleArea = view;
    // Every listener hands the clicked view to the same onClick, which tells the sources apart by
    // id; DebouncingOnClickListener drops clicks that arrive in quick succession before the first
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining ids are bound only for clicks and get no field, so unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.rl_integration, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_weiwen, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_address, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_feedback, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clearing the field references means presenter callbacks arriving after this point find null
   * and skip their updates.
   */
  @Override public void unbind(T target) {
    target.mTxtIntegration = null;
    target.tvNick = null;
    target.txtBoardName = null;
    target.mUserAvatar = null;
    target.mMiddleView = null;
    target.mImgVIP = null;
    target.mTitleArea = null;
  }
}
