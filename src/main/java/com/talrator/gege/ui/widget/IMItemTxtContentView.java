/*
 * Shows a post's text body. It converts line breaks to HTML breaks, renders the text through
 * Html.fromHtml, and rewrites link spans so that http links open through UIHelper. Taps on the
 * text reach the host through CallBack.onContentClick once setContent has run with non-empty text.
 * Empty text hides the field and removes its top margin.
 */
package com.talrator.gege.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UIHelper;

public class IMItemTxtContentView extends LinearLayout {

    @Bind(R.id.content)
    IMTextView mTxtContent;

    private CallBack callBack;

    public IMItemTxtContentView(Context context) {
        super(context);

        initView();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.im_item_txt_content, this, true);
        ButterKnife.bind(this);
    }

    public IMItemTxtContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setContent(String txtContent) {

        // This cast needs the text field's layout parameters to be LinearLayout ones, and the top
        // margin is edited in place on that object.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mTxtContent.getLayoutParams();
        // 微文内容
        if (TextUtils.isEmpty(txtContent)) {
            mTxtContent.setVisibility(View.GONE);
            layoutParams.topMargin = ViewUtil.dpToPx(getContext(), 0);
        } else {
            layoutParams.topMargin = ViewUtil.dpToPx(getContext(), 10);
            mTxtContent.setVisibility(View.VISIBLE);
            // Selection is turned on so the text can be selected even though IMTextView does not
            // accept typing.
            mTxtContent.setTextIsSelectable(true);
            // Html.fromHtml turns raw line breaks into spaces, so each one is replaced with <br
            // />. "\r\n" counts as one break: "a\r\nb" yields "a<br />b".
            txtContent = txtContent.replace("\r\n", "<br />");
            txtContent = txtContent.replace("\n", "<br />");
            txtContent = txtContent.replace("\r", "<br />");
            mTxtContent.setText(Html.fromHtml(txtContent));
            // A new listener is set on each non-empty call. It reads callBack at tap time, so a
            // callback registered later still receives the clicks.
            mTxtContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onContentClick();
                    }
                }
            });
        }
        //处理由于fromHtml带来的UrlSpan
        Editable spannable = mTxtContent.getText();
        // The span rewrite also runs for empty input, and then it works on whatever text the field
        // still holds.
        if (spannable instanceof Spannable) {
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            // The text is copied and stripped of every span, and only URL spans are put back, so
            // no other styling produced by fromHtml is kept.
            SpannableStringBuilder pp = new SpannableStringBuilder(spannable);
            pp.clearSpans();
            for (final URLSpan span : spans) {
                // Any URL that starts with "http", which includes "https", becomes a ClickableSpan
                // that opens the address through UIHelper. Other URLs, such as "mailto:" links,
                // get their original URLSpan back at the same start and end.
                if (span.getURL().startsWith("http")) {
                    pp.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            UIHelper.openUrl(getContext(), span.getURL());
                        }
                    }, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else
                    pp.setSpan(span, spannable.getSpanStart(span), spannable.getSpanEnd(span),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mTxtContent.setText(pp);
        }
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip and shows a confirmation toast.
     */
    private void copyText(CharSequence text) {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("simple text", text));
        MGToastUtil.show("微文复制成功");
    }

    /**
     * Implemented by the host to handle taps on the text body.
     */
    public interface CallBack {
        void onContentClick();
    }
}
