/*
 * Wraps a GuideLayout in a full-screen dialog that touches outside it cannot dismiss. The
 * constructor inflates the layout and keeps a reference to the GuideLayout, and both public
 * methods pass the decorator and highlight views straight through to it. setHighlightViewDecorator
 * must therefore be called before addHighlightView, because GuideLayout throws otherwise.
 */
package com.talrator.gege.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talrator.gege.R;

public class GuideDialog extends Dialog {

    private GuideLayout guideLayout;

    public GuideDialog(Context context) {
        super(context, R.style.guide_dialog);

        // Inflated with no parent, so the root's own layout attributes are not applied; onCreate
        // makes the window fill the screen instead.
        ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_guide, null);
        guideLayout = content.findViewById(R.id.guide_layout);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);

        setContentView(content);
        getWindow().setWindowAnimations(R.style.guideDialogWindowAnim);
    }

    public void setHighlightViewDecorator(GuideLayout.HighlightViewDecorator decorator) {
        guideLayout.setHighlightViewDecorator(decorator);
    }

    public void addHighlightView(GuideLayout.HighlightViewHolder viewHolder) {
        guideLayout.addHighlightView(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width and height are set to match parent once the dialog is created, so the dim layer
        // drawn by GuideLayout covers the whole window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };


}
