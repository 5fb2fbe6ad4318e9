/*
 * Shows a bottom sheet with one action, labelled by the caller, and a cancel entry. The static
 * show helper just constructs an instance. The constructor stores the listener and label and calls
 * showDialog, which builds, sizes and shows the sheet at once. Tapping the action calls
 * OnFirstActionBtnClickedListener when one was given, and both entries close the sheet.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrator.gege.R;

public class TwoActionBottomDialog {


    public interface OnFirstActionBtnClickedListener {
        void onFirstActionClicked();
    }

    private Context                      context;
    private OnFirstActionBtnClickedListener listener;
    private int                          textRes;

    /**
     * textRes must name a valid string resource; it is resolved with getString when the sheet is
     * built.
     */
    public TwoActionBottomDialog(Context context, OnFirstActionBtnClickedListener listener, @StringRes int textRes) {
        this.context = context;
        this.listener = listener;
        this.textRes = textRes;
        showDialog();
    }

    private void showDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.getDelegate().setLocalNightMode(2);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog_two_action, null);
        TextView txtAction0 = view.findViewById(R.id.txt_action0);
        txtAction0.setText(context.getString(textRes));
        txtAction0.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A null listener is allowed; the action then only closes the sheet.
                if (listener != null) {
                    listener.onFirstActionClicked();
                }
                dialog.dismiss();
            }
        });
        TextView txtCancel = view.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        View parent = (View) view.getParent();

        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Measuring with unspecified size sets the peek height to the content's full natural
        // height, so the whole sheet shows when it opens. The gravity change below pins the sheet
        // to the top centre of its parent.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        dialog.show();
    }

    public static void show(Context context, OnFirstActionBtnClickedListener listener, @StringRes int textRes) {
        new TwoActionBottomDialog(context, listener, textRes);
    }

}
