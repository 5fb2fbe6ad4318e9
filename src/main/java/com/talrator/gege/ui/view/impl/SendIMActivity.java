/*
 * Screen for sending an IM post on the base article screen. This class supplies the texts, header
 * buttons and send rule, and creates an ArticlePresenter for SEND_TOPIC with no order id. Success
 * posts RefreshIMEvent.
 */
package com.talrator.gege.ui.view.impl;

import android.support.v4.content.ContextCompat;

import com.talrator.gege.R;
import com.talrator.gege.enums.ArticleType;
import com.talrator.gege.enums.Event;
import com.talrator.gege.presenter.ArticlePresenter;

import de.greenrobot.event.EventBus;

/**
 * Description：发送 IM
 * <p/>
 */
public class SendIMActivity extends BaseArticleActivity {

    @Override
    protected boolean isSendEnabled() {
        // Unlike the after-sales and repair screens, either text or at least one photo is enough;
        // a null editor counts as empty text.
        if ((this.mEditEmojiIcon != null ? this.mEditEmojiIcon.length() : 0) > 0
                ||  presenter.hasPhotos()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getInputHint() {
        return getString(R.string.sth_to_share);
    }

    @Override
    protected String getCancelMessage() {
        return getString(R.string.send_im_cancel);
    }

    @Override
    protected String getFailureMessage() {
        return getString(R.string.send_im_fail);
    }

    @Override
    public String getSuccessMessage() {
        // The event is posted every time the success text is requested.
        EventBus.getDefault().post(new Event.RefreshIMEvent());
        return getString(R.string.send_im_success);
    }

    @Override
    public String getProgressMessage() {
        return getString(R.string.sending_im);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.send_im);
    }

    @Override
    protected void initHeaderButtons() {
        setRightText(getString(R.string.submit));
        setLeftText(getString(R.string.cancel));
        getRightText().setTextColor(ContextCompat.getColorStateList(this, R.color.selector_txt_send));
        // Submit starts disabled until text or a photo allows sending.
        getRightText().setEnabled(false);
    }

    @Override
    public ArticlePresenter createPresenter() {
        return new ArticlePresenter(this, ArticleType.SEND_TOPIC);
    }
}
