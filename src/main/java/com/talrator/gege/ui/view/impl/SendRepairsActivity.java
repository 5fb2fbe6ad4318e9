/*
 * Screen for submitting a repair request on the base article screen, with its own texts, a
 * submit-only header and an ArticlePresenter for SEND_REPAIRS. Sending needs non-empty text, and
 * success posts RefreshWebViewEvent.
 */
package com.talrator.gege.ui.view.impl;

import android.support.v4.content.ContextCompat;

import com.talrator.gege.R;
import com.talrator.gege.enums.ArticleType;
import com.talrator.gege.enums.Event;
import com.talrator.gege.presenter.ArticlePresenter;

import de.greenrobot.event.EventBus;

public class SendRepairsActivity extends BaseArticleActivity {

    @Override
    protected boolean isSendEnabled() {
        // A null editor counts as empty; photos are not considered.
        if ((this.mEditEmojiIcon != null ? this.mEditEmojiIcon.length() : 0) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getInputHint() {
        return getString(R.string.repair_content_hint);
    }

    @Override
    protected String getCancelMessage() {
        return getString(R.string.submit_canceled);
    }

    @Override
    protected String getFailureMessage() {
        return getString(R.string.submit_failed);
    }

    @Override
    public String getSuccessMessage() {
        // Posts the refresh event as a side effect each time the success text is fetched.
        EventBus.getDefault().post(new Event.RefreshWebViewEvent());
        return getString(R.string.submit_success);
    }

    @Override
    public String getProgressMessage() {
        return getString(R.string.submiting);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_repair);
    }

    @Override
    protected void initHeaderButtons() {
        // Only the right submit button is set; unlike the other send screens, no left cancel text
        // is added, and submit starts disabled.
        setRightText(getString(R.string.submit));
        getRightText().setTextColor(ContextCompat.getColorStateList(this, R.color.selector_txt_send));
        getRightText().setEnabled(false);
    }

    @Override
    public ArticlePresenter createPresenter() {
        return new ArticlePresenter(this, ArticleType.SEND_REPAIRS);
    }
}
