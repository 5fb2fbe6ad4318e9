/*
 * Builds a centered confirmation dialog from dialog_open_box_confirm and offers setters that
 * return the dialog, so callers can chain text, visibility and listener settings before calling
 * show. The constructor wires both buttons to cancel the dialog, underlines the protocol text and
 * makes it open NetClient.openBoxUrl. setOkClickListener and setCancelClickListener replace those
 * default button actions. showClosedState switches to a closed look by swapping the image, hiding
 * the address and showing a fixed apology in the black tip. onCreate then sizes the window to its
 * content.
 */
package com.talrator.gege.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.helper.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpenBoxConfirmDialog extends Dialog {
    private Button okButton;
    private Button cancelButton;
    private TextView tipText, blackTipText, addressText;
    private ImageView closedImage;
    private LinearLayout protocolLayout;
    private Button protocolButton;
    private TextView protocolText;

    public OpenBoxConfirmDialog(final Context context) {
        // The custom_dialog style provides the window's look before the content view is set.
        super(context, R.style.custom_dialog);
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_open_box_confirm, null);
        cancelButton = view.findViewById(R.id.cancel_btn);
        // cancelListener is declared at the end of the class, but instance field initializers run
        // before the constructor body, so it is already set here.
        cancelButton.setOnClickListener(cancelListener);
        okButton = view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenBoxConfirmDialog.this.cancel();
            }
        });
        tipText = view.findViewById(R.id.dialog_tip);
        blackTipText = view.findViewById(R.id.dialog_tip_black);
        closedImage = view.findViewById(R.id.iv_map);
        addressText = view.findViewById(R.id.tv_address);
        protocolLayout = view.findViewById(R.id.ll_protocal);
        protocolButton = view.findViewById(R.id.btn_protocol);
        protocolText = view.findViewById(R.id.tv_protocol);

        // A touch outside does not dismiss the dialog. The back key still cancels it, because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
        setContentView(view);

        // Underlines the layout's protocol text over its whole length, from 0 to its end.
        protocolText.setText(FunctionUtils.underlineText(protocolText.getText(), 0, protocolText.getText().length()));
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.openUrl(context, NetClient.openBoxUrl);
            }
        });
    }

    public OpenBoxConfirmDialog showClosedState(){
        closedImage.setImageResource(R.drawable.img_remote_closed);
        addressText.setVisibility(View.GONE);
        blackTipText.setText("给小主带来不便，灰常抱歉！");
        blackTipText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Because retention is SOURCE, this only lets lint check that callers pass one of the three
     * View visibility constants. Nothing is enforced at run time.
     */
    @IntDef({VISIBLE,INVISIBLE,GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility{}

    public static final int VISIBLE = View.VISIBLE;

    public static final int INVISIBLE = View.INVISIBLE;

    public static final int GONE = View.GONE;

    public OpenBoxConfirmDialog setBlackTipVisibility(@Visibility int visibility){
        blackTipText.setVisibility(visibility);
        return this;
    }

    public OpenBoxConfirmDialog setTipVisibility(@Visibility int visibility){
        tipText.setVisibility(visibility);
        return this;
    }

    /**
     * Setting the tip text also makes the tip visible, so hiding it again takes a later
     * setTipVisibility call.
     */
    public OpenBoxConfirmDialog setTipText(String content) {
        if (tipText != null) {
            tipText.setText(content);
            tipText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public OpenBoxConfirmDialog setBlackTipText(String content) {
        if (blackTipText != null) {
            blackTipText.setText(content);
            blackTipText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Sets the window to wrap its content after super.onCreate, which replaces whatever size
        // the style gives.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
    }

    public OpenBoxConfirmDialog setOkClickListener(View.OnClickListener listener) {
        if (okButton != null) {
            // A null listener brings back the default action of cancelling the dialog.
            if (listener == null) {
                listener = cancelListener;
            }
            okButton.setOnClickListener(listener);
        }
        return this;
    }

    public OpenBoxConfirmDialog setOkText(String okBtnText) {
        okButton.setText(okBtnText);
        return this;
    }

    public OpenBoxConfirmDialog setAddressText(String addressText) {
        if (this.addressText != null) {
            this.addressText.setText(addressText);
        }
        return this;
    }

    public OpenBoxConfirmDialog setCancelText(String content) {
        cancelButton.setText(content);
        return this;
    }

    public OpenBoxConfirmDialog setProtocolLayoutVisibility(@Visibility int visibility) {
        protocolLayout.setVisibility(visibility);
        return this;
    }

    public OpenBoxConfirmDialog setCancelClickListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            // Unlike setOkClickListener, null is passed straight through. That removes the cancel
            // button's listener, so the button no longer closes the dialog.
            cancelButton.setOnClickListener(listener);
        }
        return this;
    }


    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OpenBoxConfirmDialog.this.cancel();
        }
    };


}
