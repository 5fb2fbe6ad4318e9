/*
 * Feedback form: the user types text and taps commit, and the presenter sends it. The button
 * follows whether the box has text, is disabled while a send runs and is enabled again on failure;
 * success shows a toast and closes the screen. The keyboard opens on resume and closes on pause
 * when the box has focus.
 */
package com.talrator.gege.ui.view.impl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.presenter.FeedBackPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.IFeedBackView;
import com.talrator.gege.util.InputMethodUtils;

public class FeedBackActivity extends BaseActivity<IFeedBackView, FeedBackPresenter> implements IFeedBackView {
    private static final String TAG = "FeedBackActivity";

    @Bind(R.id.editTxt_content)
    EditText editTxtContent;
    @Bind(R.id.btn_commit)
    Button btnCommit;

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.feedback);
        editTxtContent.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onEditableTextChanged(Editable s) {
        // Uses the raw length, so whitespace-only input enables the button; submit then
        // rejects it after trimming.
        btnCommit.setEnabled(s.length() > 0);
    }

    @Override
    public void showSubmitSuccess() {
        MGToastUtil.showToast(R.string.feedback_success);
        finish();
    }

    /**
     * Enables the button that submit disabled, so the user can try again.
     */
    @Override
    public void showSubmitFailed() {
        MGToastUtil.showToast(R.string.feedback_fail);
        btnCommit.setEnabled(true);
    }

    @Override
    public FeedBackPresenter createPresenter() {
        return new FeedBackPresenter();
    }

    /**
     * Clicks on the text box also arrive here, but they fall to the default case and do nothing.
     */
    @OnClick({R.id.editTxt_content, R.id.btn_commit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submit();
                break;
            default:
                break;
        }

    }

    /**
     * Views are bound before initViews, which needs both the text box and the button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editTxtContent.hasFocus()) {
            InputMethodUtils.hideKeyboard(editTxtContent, activity);
        }
    }

    /**
     * Each resume focuses the box again and reopens the keyboard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        editTxtContent.requestFocus();
        InputMethodUtils.showKeyboard(editTxtContent, activity);
    }

    private void submit() {
        String content = editTxtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MGToastUtil.showToast(R.string.empty_content);
        } else {
            // Disabled before submitting to block duplicate sends; only showSubmitFailed enables
            // it again.
            btnCommit.setEnabled(false);
            presenter.submitFeedBack(activity, content);
        }
    }

    @Override
    public IFeedBackView createView() {
        return this;
    }

}
