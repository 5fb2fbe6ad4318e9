/*
 * Stand-in for the scanner module's CaptureActivity: scans once (see BaseScanActivity) and
 * returns the code's text as the result extra "RESULT" with RESULT_OK; when the camera sees no
 * code it says so and returns RESULT_CANCELED.
 */
package barcode;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CaptureActivity extends BaseScanActivity {

    public static final String RESULT = "RESULT";

    @Override
    public View createTitleView() {
        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScanHint("将二维码/条形码置于方框内");
    }

    @Override
    public void onScanResult(String result) {
        if (result.isEmpty()) {
            Toast.makeText(this, "未识别到条码", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT, result));
        }
        finish();
    }
}
