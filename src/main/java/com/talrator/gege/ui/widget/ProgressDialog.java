/*
 * Shows a centered dialog with a progress bar above a hint text, built from
 * dialog_progress_send_im; the user cannot cancel it. The constructor also adds a one-time layout
 * listener that copies the hint's width into the bar's layout params. setHintText and setHintResId
 * change the text, and onCreate sizes the window to its content.
 */
package com.talrator.gege.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.gege.R;

public class ProgressDialog extends Dialog {

    private TextView hintView;

    public ProgressDialog(Context context) {
        super(context, R.style.custom_dialog);
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_progress_send_im, null);
        hintView = v.findViewById(R.id.txt_hint);
        final ProgressBar bar = v.findViewById(R.id.progressbar);
        // match the progress bar's width to the hint text once it is laid out
        hintView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = hintView.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
                params.width = width;
                // The listener removes itself after the first layout pass, so later hint text
                // changes do not resize the bar again.
                hintView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Neither the back key nor a touch outside closes the dialog, so the caller must dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
        setContentView(v);
    }

    public void setHintText(String text) {
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setHintResId(@StringRes int resid) {
        if(hintView != null){
            hintView.setText(resid);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Sets the window to wrap its content after super.onCreate, so the dialog is only as large
        // as its hint and bar.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }
}
