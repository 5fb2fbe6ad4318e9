/*
 * Scripted walkthrough of a first start against the stub server, with no assertions on results. It
 * agrees to the consent, skips the guide, agrees to the terms, reads the sent code from the
 * server's state, logs in, and puts off update dialogs on the home screen. follow and followIfAny
 * take the next started intent off the queue and build that activity. settle idles the main looper
 * on the wall clock so server replies can arrive. show prints the visible texts of a screen and
 * its dialogs and draws them into a PNG named from the shared shot counter.
 */
package com.talrator.gege;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.gege.ui.activity.GuideActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.view.impl.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/**
 * The start command (not part of the test run; see the README): starts the replacement server and
 * the app through its launcher intent, and goes through a first start as a person would: agrees to
 * the privacy dialog, skips the guide, logs in with the code the server sent, and ends on the Home
 * tab. Every screen the app starts is printed (class and the texts it shows) and drawn to
 * target/screens/NN-Class.png.
 *
 * <pre>mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {
    private static final String PHONE = "13800000001";
    private static final File SCREENS = new File("target/screens");
    /**
     * Incremented by each show, so the image files are numbered in the order the screens were
     * captured.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        // Deletes the images from an earlier run, so only this run's numbered files remain.
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        System.out.println("replacement server: " + server.url());

        Activity splash = launchApp().get();
        show(splash, "privacy consent");
        // topDialog returns the most recently shown dialog of the splash, which is the consent
        // dialog.
        click(topDialog(splash).findViewById(R.id.positiveButton));

        GuideActivity guide = (GuideActivity) follow(splash);
        show(guide, "guide");
        click(guide.findViewById(R.id.img_skip));

        LoginActivity login = (LoginActivity) follow(guide);
        show(login, "terms");
        click(topDialog(login).findViewById(R.id.btn_ok));
        ((EditText) login.findViewById(R.id.et_phoneNumber)).setText(PHONE);
        click(login.findViewById(R.id.btn_getCode));
        waitFor(() -> server.state().codes.containsKey(PHONE));
        // Settling lets the countdown reply render before the screen is captured.
        settle(300);
        State.Code code = server.state().codes.get(PHONE);
        ((EditText) login.findViewById(R.id.et_checkCode)).setText(code.code);
        show(login, "code sent (" + code.code + ")");
        click(login.findViewById(R.id.btn_login));

        Activity main = follow(login);
        settle(3000);
        show(main, "home");
        for (Dialog d : dialogs(main)) {
            // Only AlertDialogs that have a negative button are treated as update prompts and put
            // off.
            if (d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                // a person puts the update off ("later")
                click(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE));
                show(main, "home");
            }
        }
        Activity more;
        // Follows each further screen the app starts, until none is left. main always ends as the
        // last screen followed.
        while ((more = followIfAny(main)) != null) {
            settle(1000);
            show(more, "started from " + main.getClass().getSimpleName());
            main = more;
        }
        System.out.println(main instanceof MainActivity ? "done: signed in, Home tab" : "done");
    }

    /** The next activity the app started, built and brought to the front as Android would. */
    private Activity follow(Activity from) {
        // Waits first, because the start may follow a server reply that arrives on another thread.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity next = followIfAny(from);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return next;
    }

    private Activity followIfAny(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component names no activity class, so nothing is followed.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume; 500 ms of settling lets
            // its first requests return.
            Activity next = Robolectric.buildActivity(cls, intent).setup().get();
            settle(500);
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for this long, so replies from the server arrive and show. */
    private static void settle(long ms) {
        // Loops on the real clock, idling every 20 ms, because replies are delivered from another
        // thread. An interrupt ends the wait early.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog counts for this screen only while it is showing and its context unwraps to
            // this activity.
            if (d.isShowing() && activityOf(d.getContext()) == activity) {
                out.add(d);
            }
        }
        return out;
    }

    private static Dialog topDialog(Activity activity) {
        List<Dialog> all = dialogs(activity);
        if (all.isEmpty()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " shows no dialog");
        }
        // The last dialog in shown order is taken as the one on top.
        return all.get(all.size() - 1);
    }

    private static Activity activityOf(Context c) {
        // Walks down the chain of base contexts, for example a theme wrapper around the activity.
        // Returns null if the chain ends without an Activity.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Prints the screen's class and texts (its dialogs' after "|") and writes its PNG. */
    private void show(Activity activity, String what) throws IOException {
        settle(100);
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        List<Dialog> shown = dialogs(activity);
        for (Dialog d : shown) {
            texts.add("|");
            collectTexts(d.getWindow().getDecorView(), texts);
        }
        // For example, a LoginActivity captured as the third screen is written as
        // "03-LoginActivity.png".
        String name = String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + activity.getClass().getName() + " (" + what + ") -> target/screens/" + name);
        System.out.println("   " + String.join(" · ", texts));

        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        layOut(decor, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : shown) {
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is black with alpha 255 × dimAmount. For example, a dimAmount of 0.6
                // gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            View dv = d.getWindow().getDecorView();
            // A dialog with positive width or height uses it, and otherwise takes the screen size.
            // It is then drawn centred on the canvas.
            layOut(dv, lp.width > 0 ? lp.width : w, lp.height > 0 ? lp.height : h);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Measures a window's view the way its window would, where the looper has not yet. */
    private static void layOut(View v, int maxW, int maxH) {
        // A view that already has a size and no pending layout is kept as the looper laid it out.
        if (v.getWidth() > 0 && v.getHeight() > 0 && !v.isLayoutRequested()) {
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A WRAP_CONTENT side is measured AT_MOST, so a dialog shrinks to its content. Any other
        // side is measured EXACTLY to fill the given size.
        boolean wrapW = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapH = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        v.measure(View.MeasureSpec.makeMeasureSpec(maxW, wrapW ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxH, wrapH ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts clipped fully out of view have no visible rectangle and are skipped.
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            // An empty edit field is printed as its hint in brackets.
            if (s.length() == 0 && t instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (s.length() > 0) {
                // Newlines become spaces, so each text stays on one printed line.
                out.add(s.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}
