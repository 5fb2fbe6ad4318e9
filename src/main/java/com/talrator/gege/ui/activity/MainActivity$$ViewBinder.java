/*
 * Connects MainActivity's view fields to the views of a given source. bind looks up each required
 * view by its id, casts it to the field's declared type and assigns it. unbind clears the same
 * seven fields so the activity no longer holds the views.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports a missing id using the description string, which names the field.
   * castView converts the plain View to the field's type before it is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rb_im, "field 'rbIM'");
    target.rbIM = finder.castView(view, R.id.rb_im, "field 'rbIM'");
    view = finder.findRequiredView(source, R.id.rb_home, "field 'rbHome'");
    target.rbHome = finder.castView(view, R.id.rb_home, "field 'rbHome'");
    view = finder.findRequiredView(source, R.id.rb_fruit, "field 'rbFruit'");
    target.rbFruit = finder.castView(view, R.id.rb_fruit, "field 'rbFruit'");
    view = finder.findRequiredView(source, R.id.rb_me, "field 'rbMe'");
    target.rbMe = finder.castView(view, R.id.rb_me, "field 'rbMe'");
    view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radio_group, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.img_im_guide, "field 'imgIMGuide'");
    target.imgIMGuide = finder.castView(view, R.id.img_im_guide, "field 'imgIMGuide'");
    view = finder.findRequiredView(source, R.id.fl_content, "field 'flContent'");
    target.flContent = finder.castView(view, R.id.fl_content, "field 'flContent'");
  }

  /**
   * Nulls every field that bind set, so the activity's view fields must not be used again until
   * bind runs once more.
   */
  @Override public void unbind(T target) {
    target.rbIM = null;
    target.rbHome = null;
    target.rbFruit = null;
    target.rbMe = null;
    target.radioGroup = null;
    target.imgIMGuide = null;
    target.flContent = null;
  }
}
