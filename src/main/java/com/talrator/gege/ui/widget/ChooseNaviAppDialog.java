package com.talrator.gege.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrator.gege.R;

/**
 * Asks which map app to navigate with when both Baidu Map and Amap are installed.
 */
public class ChooseNaviAppDialog {

    public interface NaviListener {
        /**
         * @param app the display name of the chosen app, R.string.baidu_map or R.string.gaode_map
         */
        void onNaviAppSelected(String app);
    }

    /**
     * Shows the two map names as a list. Picking one closes the dialog and passes the name on;
     * cancelling picks nothing.
     */
    public static void show(Context context, final NaviListener listener) {
        final String[] apps = new String[]{
                context.getString(R.string.baidu_map),
                context.getString(R.string.gaode_map)
        };
        new AlertDialog.Builder(context)
                .setItems(apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNaviAppSelected(apps[which]);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }
}
