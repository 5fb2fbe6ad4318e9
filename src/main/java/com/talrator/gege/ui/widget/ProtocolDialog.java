/*
 * Shows an HTML or URL page in a WebView inside a centered dialog with OK and cancel buttons,
 * sized by the width and height given at construction. The four-argument constructor inflates the
 * layout and wires both buttons to a shared listener that just dismisses the dialog. The setters
 * can later replace those click handlers or change the OK button's text and visibility. The window
 * size is applied only when onCreate runs, so loadHtml or loadUrl can be called before or after
 * show.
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
import android.webkit.WebView;
import android.widget.Button;

import com.talrator.gege.R;

public class ProtocolDialog extends Dialog {

    private int width;
    private int height;

    private Button cancelButton;
    private Button okButton;
    private WebView webView;
    private MyScrollView2 scrollView;

    /**
     * Default handler for both buttons, and the one restored when a null listener is passed to
     * setOkListener or setCancelListener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    public ProtocolDialog(Context context, int width, int height) {
        this(context, width, height, R.layout.dialog_protocol);
    }

    /**
     * Must run before setContentView in the constructor, because every later setter and loader
     * uses the button and WebView fields it fills.
     */
    private void initViews(View view) {

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(dismissListener);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(dismissListener);

        webView = view.findViewById(R.id.tv_protocol);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    public void loadHtml(String content) {
        // The UTF-8 encoding argument makes the WebView read the string as UTF-8 rather than its
        // default encoding.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();       //获取对话框当前的参数值
        p.width = width <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width;
        p.height = height <= 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);     //设置生效
    }

    /**
     * The window is centered here and again in onCreate, and touches outside it never close it, so
     * only the buttons or the back key end it.
     */
    public ProtocolDialog(Context context, int width, int height, int layoutId) {
        super(context, R.style.custom_dialog);

        this.width = width;
        this.height = height;
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        initViews(view);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);

        setContentView(view);

    }

    /**
     * A non-null listener replaces the dismiss handler, so the dialog then stays open unless that
     * listener dismisses it itself.
     */
    public void setOkListener(View.OnClickListener listener) {
        if (listener == null) {
            okButton.setOnClickListener(dismissListener);

        } else {
            okButton.setOnClickListener(listener);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (listener == null) {
            cancelButton.setOnClickListener(dismissListener);
        } else {
            cancelButton.setOnClickListener(listener);
        }
    }

    public void setOkText(String text) {
        if (okButton != null) {
            okButton.setText(text);
        }
    }

    public void setOkVisibility(int visibility) {
        if (okButton != null) {
            okButton.setVisibility(visibility);
        }
    }
}
