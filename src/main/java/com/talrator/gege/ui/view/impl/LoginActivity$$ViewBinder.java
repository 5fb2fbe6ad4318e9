/*
 * Connects LoginActivity's layout views to its fields and routes three of them to its click
 * handler. bind looks up each required view by resource id in the source, casts it to the field's
 * widget type and stores it on the target. The get-code button, login button and voice-code text
 * also get a debouncing listener that forwards to target.onClick, where the view id selects the
 * action. unbind clears the same seven fields, so bind has to run after the layout is set and
 * unbind once the views are no longer used.
 */
package com.talrator.gege.ui.view.impl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class LoginActivity$$ViewBinder<T extends com.talrator.gege.ui.view.impl.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error that findRequiredView raises when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.et_phoneNumber, "field 'etPhoneNumber'");
    target.etPhoneNumber = (EditText) finder.castView(view, R.id.et_phoneNumber, "field 'etPhoneNumber'");
    view = finder.findRequiredView(source, R.id.et_checkCode, "field 'etCheckCode'");
    target.etCheckCode = (EditText) finder.castView(view, R.id.et_checkCode, "field 'etCheckCode'");
    view = finder.findRequiredView(source, R.id.btn_getCode, "field 'btnGetCode' and method 'onClick'");
    target.btnGetCode = (Button) finder.castView(view, R.id.btn_getCode, "field 'btnGetCode'");
    // DebouncingOnClickListener ignores a click that follows another before the main thread has
    // handled the first, so a fast double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = (Button) finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_voice_code, "field 'mTxtVoiceCode' and method 'onClick'");
    target.mTxtVoiceCode = (TextView) finder.castView(view, R.id.txt_voice_code, "field 'mTxtVoiceCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.gege_protocol, "field 'mGegeProtocol'");
    target.mGegeProtocol = (TextView) finder.castView(view, R.id.gege_protocol, "field 'mGegeProtocol'");
    view = finder.findRequiredView(source, R.id.rl_content, "field 'mRlContent'");
    target.mRlContent = (RelativeLayout) finder.castView(view, R.id.rl_content, "field 'mRlContent'");
  }

  /**
   * Nulls each field that bind assigned, so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.etPhoneNumber = null;
    target.etCheckCode = null;
    target.btnGetCode = null;
    target.btnLogin = null;
    target.mTxtVoiceCode = null;
    target.mGegeProtocol = null;
    target.mRlContent = null;
  }
}
