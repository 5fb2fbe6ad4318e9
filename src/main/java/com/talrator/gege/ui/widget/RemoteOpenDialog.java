/*
 * Static helpers for a remote box-opening flow, each creating a fresh dialog with no shared state.
 * checkAndOpen records a tracking event and checks the GPS provider and then the network, showing
 * a settings prompt on the first failed check. When both pass, it shows a confirm dialog whose OK
 * runs the caller's Callback. The other helpers show an animated "opening" dialog, a locating
 * spinner, a success dialog that closes itself, a failure dialog with retry, and a scan prompt.
 * They leave the rest of the flow to the caller through Callback.
 */
package com.talrator.gege.ui.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.gege.R;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.UmengUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

public class RemoteOpenDialog {

    /**
     * Single-method hook the dialogs invoke when the user confirms, retries or a success dialog
     * closes.
     */
    public interface Callback {
        void call();
    }
    /**
     * 判断是否有服务可以定位
     */
    private static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Checks run in a fixed order: with both location and network off, only the location dialog
     * appears and the network is never checked. Any false from NetworkUtils.e stops the flow at
     * the no-network dialog.
     */
    public static void checkAndOpen(Context context, Callback callback,String rack_box_num) {

        UmengUtil.trackEvent(context, "ClickRemoteOpenBox");
        if (!isGpsEnabled(context)) {
            showLocationFailedDialog(context);
            return;
        }

        boolean hasNetwork = NetworkUtils.e(context);
        if (!hasNetwork) {
            showNoNetworkDialog(context);
            return;
        }

        showConfirmDialog(context, callback, rack_box_num);
    }

    /**
     * Not cancelable, so the user must pick a button. The settings intent carries
     * FLAG_ACTIVITY_NEW_TASK so it can start from a non-Activity context.
     */
    private static void showLocationFailedDialog(final Context context) {
        CustomDialog dialog = new CustomDialog.Builder(context).setCancelable(false).setTitle("定位失败")
                .setMessage(context.getString(R.string.permission_location_denied_in_delivery))
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                context.startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    private static void showNoNetworkDialog(final Context context) {
        CustomDialog dialog = new CustomDialog.Builder(context).setCancelable(true)
                .setMessage("暂无网络\n开启网络后再尝试吧!")
                .setPositiveButton("前去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Returns the dialog without showing it; the caller shows and later dismisses it. The frame
     * animation is started here, before the dialog is visible.
     */
    public static Dialog createOpeningDialog(Context context) {
        LinearLayout contentView = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_open_box, null);
        ImageView img = contentView.findViewById(R.id.img_prompt);
        img.setBackgroundResource(R.drawable.open_box_amin);
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
        animationDrawable.start();

        TextView txt = contentView.findViewById(R.id.tv_prompt);
        txt.setText(R.string.prompt_opening_box);

        Dialog openBoxDialog = new CustomDialog.Builder(context).setCancelable(true).setContentView(contentView).create();
        // Overrides the builder's setCancelable(true), so the back key cannot close the dialog
        // while a box is opening.
        openBoxDialog.setCancelable(false);
        return openBoxDialog;
    }

    /**
     * OK records the confirm event and runs the callback before closing. Cancel records its own
     * event and closes without calling back.
     */
    private static void showConfirmDialog(final Context context, @NonNull final Callback callback,String rack_box_num) {
        final OpenBoxConfirmDialog dialog = new OpenBoxConfirmDialog(context);
        dialog.setTipText(context.getResources().getString(R.string.prompt_confirm_remote_open))
                .setProtocolLayoutVisibility(View.VISIBLE)
                .setAddressText(rack_box_num)
                .setOkText("确认开柜")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengUtil.trackEvent(context, "ConfirmRemoteOpenBox");
                        callback.call();
                        dialog.dismiss();
                        dialog.dismiss();
                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengUtil.trackEvent(context, "CancelRemoteOpenBox");
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    // 显示开柜成功对话框
    public static void showOpenSuccess(Context context, @NonNull final Callback callback) {
        UmengUtil.trackEvent(context, "ShowOpenSuccess");

        LinearLayout contentView = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_open_box, null);
        ImageView img = contentView.findViewById(R.id.img_prompt);
        img.setImageResource(R.drawable.img_open_successfully);

        TextView txt = contentView.findViewById(R.id.tv_prompt);
        txt.setText(R.string.prompt_open_success);

        final CustomDialog dialog = new CustomDialog.Builder(context).setCancelable(true).setContentView(contentView).create();


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.call();
            }
        });

        // Scheduled before show; 2000 ms later the dialog is closed if it is still open, and
        // isShowing avoids a second dismiss after the user already closed it.
        FunctionUtils.runDelayed(2000L, new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, true);//会在显示开柜成功后，自动消失

        dialog.show();
    }

    // 显示开柜失败对话框
    public static Dialog showOpenFailed(Context context, @NonNull final Callback callback) {
        UmengUtil.trackEvent(context, "ShowOpenFailed");

        Dialog dialog = new CustomDialog.Builder(context).setCancelable(true)
                .setMessage("开门失败\n请重试或使用提取码取件")
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.call();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();

        return dialog;
    }

    // 显示扫码确认提示对话框
    public static void showScanConfirmDialog(Context context, String address, String boxNumber, @NonNull final Callback callback) {
        final OpenBoxConfirmDialog dialog = new OpenBoxConfirmDialog(context);
        dialog.setTipText(address)
                .setAddressText(boxNumber)
                .setBlackTipText("建议使用扫码开柜")
                .setOkText("扫码开柜")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.call();
                    }
                });

        dialog.show();
    }

    /**
     * Not cancelable, so the caller must dismiss the returned dialog once location finishes.
     */
    public static Dialog showLocatingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setHintText("定位中...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

}
