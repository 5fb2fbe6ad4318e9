package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.mglibrary.app.MGApplication;
import com.android.mglibrary.network.MGNetworkRequestManager;
import com.talrator.gege.ui.activity.SplashActivity;
import com.talrator.gege.util.FunctionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app starts through its launcher intent with AppApplication, and asks for privacy consent. */
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensSplashWithConsentDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertSame(RuntimeEnvironment.getApplication(), MGApplication.getContext());
        // AppApplication started the network queue and FunctionUtils.
        assertNotNull(MGNetworkRequestManager.getRequestQueue());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                FunctionUtils.getString3(R.string.app_name));

        Activity splash = launchApp().get();
        assertTrue(splash instanceof SplashActivity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.privacy_title),
                shadowOfTitle(dialog));
    }

    private static String shadowOfTitle(Dialog dialog) {
        android.widget.TextView title = findText(dialog.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.privacy_title));
        return title == null ? null : title.getText().toString();
    }

    static android.widget.TextView findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
