/*
 * A variant of EmojiconEditText that displays post text with emoji rendering but is not editable
 * by default.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rockerhieu.emojicon.EmojiconEditText;

public class IMTextView extends EmojiconEditText {
    public IMTextView(Context context) {
        super(context);
    }

    public IMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false tells TextView that the text is not editable by default, so the field shows
     * text but does not take typing.
     */
    @Override
    protected boolean getDefaultEditable() {
        return false;
    }
}
