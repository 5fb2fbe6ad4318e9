/*
 * Stand-in for the scanner module's BaseScanActivity: a scan screen (the subclass's title view,
 * the camera's view with a hint over it). While the screen is resumed and no scan dialog shows,
 * the camera (CameraImageDecoder: the image file named by gege.camera.image) is read and decoded
 * off the main thread; the code's text, or "" when there is no code to read, is handed to
 * onScanResult on the main thread. Scanning then waits for restartScan.
 */
package barcode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseScanActivity extends Activity {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView hintView;
    private boolean resumed;
    private boolean waitingForRestart;
    private Dialog scanDialog;
    /** Bumped whenever scanning stops, so a decode still running for an older scan is dropped. */
    private int scanGeneration;

    /** The view over the camera's view at the top of the screen. */
    public abstract View createTitleView();

    /** The decoded text, or "" when the camera saw no code. */
    public abstract void onScanResult(String result);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View title = createTitleView();
        if (title != null) {
            root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout preview = new FrameLayout(this);
        preview.setBackgroundColor(Color.BLACK);
        hintView = new TextView(this);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        preview.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        scan();
    }

    @Override
    protected void onPause() {
        resumed = false;
        scanGeneration++;
        super.onPause();
    }

    /** The text shown over the camera's view. */
    public void setScanHint(String hint) {
        hintView.setText(hint);
    }

    /** Scans again after a result. */
    public void restartScan() {
        waitingForRestart = false;
        scan();
    }

    /** Shows a dialog over the scan; scanning waits while it shows. */
    public void showScanDialog(Dialog dialog) {
        scanDialog = dialog;
        scanGeneration++;
        dialog.show();
    }

    private void scan() {
        if (!resumed || waitingForRestart || (scanDialog != null && scanDialog.isShowing())) {
            return;
        }
        final int generation = ++scanGeneration;
        new Thread("scan") {
            @Override
            public void run() {
                final String text = CameraImageDecoder.scan();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != scanGeneration || isFinishing()) {
                            return;
                        }
                        waitingForRestart = true;
                        onScanResult(text != null ? text : "");
                    }
                });
            }
        }.start();
    }
}
