/*
 * Builds styled dialogs through Builder: its setters store texts, sizes, colours, views and
 * listeners, and create() turns them into a CustomDialog without showing it. A content view, when
 * given, becomes the whole dialog. Otherwise buildBody stacks an optional title, then either a
 * custom view or a message, then a row of up to two buttons, in a body 80% of the screen wide.
 * Sizes and colours left at zero fall back to defaults in buildBody, and the cancel settings are
 * applied last in create().
 */
package com.talrator.gege.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.gege.R;

/**
 * 通用对话框：标题、消息（或自定义View）和至多两个按钮，由 Builder 构建。
 */
public class CustomDialog extends Dialog {

    /**
     * Builder.create() uses this constructor and then sets the content, so the custom_dialog style
     * applies to every built dialog.
     */
    public CustomDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    /**
     * Collects the texts, views and listeners; create() builds the dialog from them. Every setter
     * returns the builder so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        /**
         * 0, the default, means 17sp when the title is built.
         */
        private int titleSize;
        private CharSequence message;
        /**
         * Applies only to the message text, not to a custom view.
         */
        private int messageGravity = Gravity.CENTER;
        /**
         * 0 means 15sp.
         */
        private int messageTextSize;
        /**
         * A colour resource id, not a colour value; 0 means text_444_color.
         */
        private int messageColorRes;
        private boolean messageOnly;
        /**
         * Shown in place of the message, between the title and the buttons.
         */
        private View view;
        /**
         * Replaces the whole dialog body: no title, message or buttons are built around it.
         */
        private View contentView;
        /**
         * Used only together with contentView.
         */
        private DialogInterface.OnClickListener contentClickListener;
        /**
         * A null text leaves that button out; if both texts are null, neither the button row nor
         * the line above it is built.
         */
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Default button colours, used unless setPositiveButtonColor or setButtonColor changes
         * them.
         */
        private int positiveColorRes = R.color.btn_blue;
        private int negativeColorRes = R.color.text_999_color;
        private boolean cancelable = true;
        /**
         * Boxed, so that never setting it differs from setting it to false; null leaves the
         * dialog's own default alone.
         */
        private Boolean canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource is resolved right away with getText, which keeps any styling in the
            // string.
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * 标题字号，单位 sp
         */
        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Same as setMessage with a resource id.
         */
        public Builder setMessageRes(int message) {
            return setMessage(message);
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * 消息字号，单位 sp
         */
        public Builder setMessageTextSize(int size) {
            this.messageTextSize = size;
            return this;
        }

        public Builder setMessageColor(int colorRes) {
            // Resolved to a colour only when the body is built.
            this.messageColorRes = colorRes;
            return this;
        }

        /**
         * true leaves out the title row, even when a title is set.
         */
        public Builder setMessageOnly(boolean messageOnly) {
            this.messageOnly = messageOnly;
            return this;
        }

        public Builder setView(View view) {
            // When set, it is shown instead of the message, even if a message is also set.
            this.view = view;
            return this;
        }

        public Builder setContentView(View contentView) {
            // Takes precedence over everything else; title, message, view and buttons on the
            // builder are then ignored.
            this.contentView = contentView;
            return this;
        }

        /**
         * A tap anywhere on the content view calls the listener with BUTTON_POSITIVE.
         */
        public Builder setContentView(View contentView, DialogInterface.OnClickListener listener) {
            this.contentView = contentView;
            this.contentClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // The text resource is resolved now; the listener may be null.
            return setPositiveButton(context.getText(text), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            // With a null listener the button only dismisses the dialog.
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(text), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        /**
         * Colours both buttons.
         */
        public Builder setButtonColor(int colorRes) {
            // Overrides both defaults at once; a later setPositiveButtonColor can still change the
            // positive one.
            this.positiveColorRes = colorRes;
            this.negativeColorRes = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Stored even when false, because the boxed field records that it was set.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Builds the dialog without showing it.
         */
        public CustomDialog create() {
            // Each call makes a new dialog, so create() can be called again for a fresh copy.
            final CustomDialog dialog = new CustomDialog(context);
            if (contentView != null) {
                dialog.setContentView(contentView);
                if (contentClickListener != null) {
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is not dismissed here; closing it is left to the
                            // listener.
                            contentClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // 80% of the screen width, as wide as the usual system alert.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
                // For example, a screen 1080 pixels wide gives a body 864 pixels wide.
                dialog.setContentView(buildBody(dialog), new ViewGroup.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // cancelable defaults to true, so back press closes the dialog unless
            // setCancelable(false) was called.
            dialog.setCancelable(cancelable);
            // Applied after setCancelable, because setCanceledOnTouchOutside(true) also makes the
            // dialog cancelable.
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return dialog;
        }

        private View buildBody(final CustomDialog dialog) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(context.getResources().getColor(R.color.white));
            // One 20dp value is used for the title, message and custom-view spacing; at density
            // 3.0 it is 60 pixels.
            int padding = dp(20);

            // messageOnly wins over a set title.
            if (!messageOnly && title != null) {
                TextView titleView = new TextView(context);
                // Fixed ids let callers find the title, message and buttons with findViewById on
                // the built dialog.
                titleView.setId(R.id.title);
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(context.getResources().getColor(R.color.text_444_color));
                // Any titleSize of 0 or below falls back to 17sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize > 0 ? titleSize : 17);
                // No bottom padding: the top padding of the message or view below gives the gap.
                titleView.setPadding(padding, padding, padding, 0);
                root.addView(titleView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // A custom view takes precedence over the message.
            if (view != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(padding, padding, padding, padding);
                root.addView(view, lp);
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setId(R.id.content);
                messageView.setText(message);
                messageView.setGravity(messageGravity);
                messageView.setTextColor(context.getResources().getColor(
                        messageColorRes != 0 ? messageColorRes : R.color.text_444_color));
                // Any messageTextSize of 0 or below falls back to 15sp.
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize > 0 ? messageTextSize : 15);
                messageView.setPadding(padding, padding, padding, padding);
                root.addView(messageView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // The line and button row are built only when at least one button text is set.
            if (negativeText != null || positiveText != null) {
                View line = new View(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.blank_space));
                // 1 pixel rather than 1dp, so the line stays a hairline on every density.
                root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // The negative button sits on the left, as in the system alert.
                if (negativeText != null) {
                    buttons.addView(buildButton(dialog, R.id.negativeButton, negativeText, negativeColorRes,
                            negativeListener, DialogInterface.BUTTON_NEGATIVE), buttonParams());
                }
                // The vertical divider appears only when both buttons are present.
                if (negativeText != null && positiveText != null) {
                    View divider = new View(context);
                    divider.setBackgroundColor(context.getResources().getColor(R.color.blank_space));
                    buttons.addView(divider, new LinearLayout.LayoutParams(1,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                }
                if (positiveText != null) {
                    buttons.addView(buildButton(dialog, R.id.positiveButton, positiveText, positiveColorRes,
                            positiveListener, DialogInterface.BUTTON_POSITIVE), buttonParams());
                }
                // The row is 48dp tall whether it holds one button or two.
                root.addView(buttons, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
            }
            return root;
        }

        /**
         * Without a listener the button only closes the dialog.
         */
        private TextView buildButton(final CustomDialog dialog, int id, CharSequence text, int colorRes,
                                     final DialogInterface.OnClickListener listener, final int which) {
            TextView button = new TextView(context);
            button.setId(id);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(context.getResources().getColor(colorRes));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the button does not close the dialog itself; the
                    // listener must dismiss it if needed.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private LinearLayout.LayoutParams buttonParams() {
            // Each button gets weight 1, so two buttons split the row equally and a single button
            // spans it.
            return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        }

        private int dp(float dp) {
            // Rounds to the nearest pixel rather than truncating: 48dp at density 1.33 is 63.84,
            // plus 0.5 gives 64.34, which becomes 64.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
