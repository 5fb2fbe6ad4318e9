/*
 * A dialog with a title, a message, a code input, a get-code button and two action buttons,
 * inflated from custom_balancepay_dialog in onCreate. Clicks on the three buttons are routed by
 * view id to listeners set through the fluent setters. No button dismisses the dialog by itself.
 * The views exist only after the dialog is first shown, so setMessage, setMessageRes, getInputCode
 * and getCodeButton rely on show having run.
 */
package com.talrator.gege.util.helper.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.gege.R;

/**
 * 余额支付确认的自定义Dialog
 *
 */
public class BalancePayDialog extends Dialog implements View.OnClickListener{

    /**
     * Kept for the layout inflater and for resolving string resources after construction.
     */
    private Context context;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener getCodeListener;
    private TextView messageView;
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private EditText codeInput;
    private Button getCodeButton;

    public BalancePayDialog(Context context, String title,
                            String message, String positiveText, String negativeText) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.titleText = title;
        this.messageText = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /**
     * The four string resources are resolved once here, and initViews later copies the stored
     * strings into the views.
     */
    public BalancePayDialog(Context context,int  title ,
                            int message ,int  positive ,int  negative ) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.titleText = (String)context.getText(title);
        this.messageText =(String)context.getText( message);
        this.positiveText = (String) context.getText(positive);
        this.negativeText = (String) context.getText(negative);
    }


    /**
     * Keeps messageText in step with the view. messageView must already be inflated.
     */
    public BalancePayDialog setMessage(String message) {
        messageText = message;
        messageView.setText(messageText);
        return this;
    }

    public BalancePayDialog setMessageRes(int messageRes) {
        messageText = (String) context.getText(messageRes);
        messageView.setText(messageRes);
        return this;
    }

    /**
     * 设置负按钮回调处理
     *
     * @param negativeListener 点击事件
     * @return BalancePayDialog
     */
    public BalancePayDialog setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        // The listener is read at click time, so it may be set before or after show.
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * 设置正按钮回调处理
     *
     * @param positiveListener 点击事件
     * @return BalancePayDialog
     */
    public BalancePayDialog setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * 设置获取checkcode回调处理
     *
     * @param getCodeListener 点击事件
     * @return BalancePayDialog
     */
    public BalancePayDialog setGetCodeListener(DialogInterface.OnClickListener getCodeListener){
        this.getCodeListener = getCodeListener;
        return this;
    }

    /**
     * The text is trimmed, so a code of only spaces reads as empty.
     */
    public String getInputCode() {
        return codeInput.getText().toString().trim();
    }


    @Override
    public void onClick(View v) {
        // The get-code listener receives which 0, and the other two receive Dialog.BUTTON2 and
        // BUTTON1, the deprecated names of BUTTON_NEGATIVE and BUTTON_POSITIVE. With no listener
        // set, a click does nothing.
        switch (v.getId()) {
            case R.id.getCodeBtn:
                if (getCodeListener != null) {
                    getCodeListener.onClick(this, 0);
                }
                break;
            case R.id.negativeButton:
                if (null != this.negativeListener) {
                    this.negativeListener.onClick(BalancePayDialog.this, Dialog.BUTTON2);
                }
                break;
            case R.id.positiveButton:
                if (null != this.positiveListener) {
                    this.positiveListener.onClick(BalancePayDialog.this, Dialog.BUTTON1);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Called from onCreate on the first show. It copies the texts stored in the fields into the
     * views and makes this dialog the click listener for all three buttons.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_balancepay_dialog, null);
        setContentView(layout);
        TextView titleView = layout.findViewById(R.id.titleText);
        messageView = layout.findViewById(R.id.messageText);
        codeInput = layout.findViewById(R.id.codeEdit);
        getCodeButton = layout.findViewById(R.id.getCodeBtn);

        Button negativeBtn = layout.findViewById(R.id.negativeButton);
        Button positiveBtn = layout.findViewById(R.id.positiveButton);

        titleView.setText(titleText);
        messageView.setText(messageText);
        negativeBtn.setText(negativeText);
        positiveBtn.setText(positiveText);

        getCodeButton.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
    }

    /**
     * Returns null until onCreate has run. The controller enables, disables and retitles this
     * button to show the countdown.
     */
    public Button getCodeButton() {
        return getCodeButton;
    }
}
