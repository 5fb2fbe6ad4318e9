/*
 * Connects LockActivity's view fields to the views of an inflated layout, wires four click
 * handlers, and later clears those fields. bind looks up each id through the Finder on the given
 * source, casts the view to the field's type and stores it on the target. For the open-door
 * button, the title, the header-right area and the back area, it also sets a
 * DebouncingOnClickListener that forwards to the matching activity method. unbind nulls the same
 * sixteen fields, so bind must run before the activity touches any of them.
 */
package com.talrator.gege.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class LockActivity$$ViewBinder<T extends LockActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used for every id, so a layout that lacks one of these views makes
    // binding fail instead of leaving a null field. The quoted text names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.sb_csb_switch, "field 'mSwitchButton'");
    target.mSwitchButton = finder.castView(view, R.id.sb_csb_switch, "field 'mSwitchButton'");
    view = finder.findRequiredView(source, R.id.dot_bottom, "field 'dotBottom'");
    target.dotBottom = finder.castView(view, R.id.dot_bottom, "field 'dotBottom'");
    view = finder.findRequiredView(source, R.id.dot_top, "field 'dotTop'");
    target.dotTop = finder.castView(view, R.id.dot_top, "field 'dotTop'");
    view = finder.findRequiredView(source, R.id.dot_right, "field 'dotRight'");
    target.dotRight = finder.castView(view, R.id.dot_right, "field 'dotRight'");
    view = finder.findRequiredView(source, R.id.dot_left, "field 'dotLeft'");
    target.dotLeft = finder.castView(view, R.id.dot_left, "field 'dotLeft'");
    view = finder.findRequiredView(source, R.id.dot_top_left, "field 'dotTopLeft'");
    target.dotTopLeft = finder.castView(view, R.id.dot_top_left, "field 'dotTopLeft'");
    view = finder.findRequiredView(source, R.id.dot_top_right, "field 'dotTopRight'");
    target.dotTopRight = finder.castView(view, R.id.dot_top_right, "field 'dotTopRight'");
    view = finder.findRequiredView(source, R.id.dot_bottom_left, "field 'dotBottomLeft'");
    target.dotBottomLeft = finder.castView(view, R.id.dot_bottom_left, "field 'dotBottomLeft'");
    view = finder.findRequiredView(source, R.id.dot_bottom_right, "field 'dotBottomRight'");
    target.dotBottomRight = finder.castView(view, R.id.dot_bottom_right, "field 'dotBottomRight'");
    view = finder.findRequiredView(source, R.id.btn_open_door, "field 'mOpenDoorBtn' and method 'onOpenDoorClick'");
    target.mOpenDoorBtn = finder.castView(view, R.id.btn_open_door, "field 'mOpenDoorBtn'");
    // The listener calls the target captured by this bind call. DebouncingOnClickListener ignores
    // further clicks until it re-enables itself, so a quick double tap reaches onOpenDoorClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
      target.onOpenDoorClick();
      }
    });
    view = finder.findRequiredView(source, R.id.lv_lockRecord, "field 'mRefreshListView'");
    target.mRefreshListView = finder.castView(view, R.id.lv_lockRecord, "field 'mRefreshListView'");
    view = finder.findRequiredView(source, R.id.rl_root_empty, "field 'rlEmptyView'");
    target.rlEmptyView = finder.castView(view, R.id.rl_root_empty, "field 'rlEmptyView'");
    view = finder.findRequiredView(source, R.id.ll_lock_record_detail, "field 'llLockRecordDetail'");
    target.llLockRecordDetail = finder.castView(view, R.id.ll_lock_record_detail, "field 'llLockRecordDetail'");
    view = finder.findRequiredView(source, R.id.tv_lock_title, "field 'tvTitle' and method 'onHeaderTitleClick'");
    target.tvTitle = finder.castView(view, R.id.tv_lock_title, "field 'tvTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
      target.onHeaderTitleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_lock_header_right, "field 'rlLockHeaderRight' and method 'onHeaderRightImageClick'");
    target.rlLockHeaderRight = finder.castView(view, R.id.rl_lock_header_right, "field 'rlLockHeaderRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
      target.onHeaderRightImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onBackClick'");
    target.rlBack = finder.castView(view, R.id.rl_back, "field 'rlBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
      target.onBackClick();
      }
    });
  }

  /**
   * Nulls every field that bind set. The click listeners stay on the views and still hold the
   * target.
   */
  @Override public void unbind(T target) {
    target.mSwitchButton = null;
    target.dotBottom = null;
    target.dotTop = null;
    target.dotRight = null;
    target.dotLeft = null;
    target.dotTopLeft = null;
    target.dotTopRight = null;
    target.dotBottomLeft = null;
    target.dotBottomRight = null;
    target.mOpenDoorBtn = null;
    target.mRefreshListView = null;
    target.rlEmptyView = null;
    target.llLockRecordDetail = null;
    target.tvTitle = null;
    target.rlLockHeaderRight = null;
    target.rlBack = null;
  }
}
