/*
 * Walks a first run one activity at a time, from the launch intent through the splash, paywall,
 * welcome and main screens. open builds each activity and keeps its controller in current. follow
 * takes the next intent the shown activity started, opens it, and only then pauses and stops the
 * previous controller. idle advances the main looper's clock so delayed posts run, and click
 * performs a tap and drains what it posted. screen gathers the shown texts through collect and
 * renders the activity, plus an optional dialog, to a PNG numbered by shots, which counts across
 * the whole run.
 */
package com.landario.recoverbin.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivity;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;
import com.landario.recoverbin.subs.ui.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: a first run from the launcher, as a user taps through it. It launches the
 * manifest's LAUNCHER activity with the real App, follows each activity started, prints each
 * screen's visible texts and writes a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The screens' timing reads System.currentTimeMillis: instrumented, it follows the tour's clock.
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "com.landario.recoverbin.subs.ui.activities")
public class StartTour {
    /**
     * A relative path, so it resolves against the directory the tests run in.
     */
    private final File screens = new File("target/screens");
    /**
     * Holds the controller of the activity now on screen; follow needs it to stop the previous
     * activity after the next one is open.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Bumped before each write, so the first file is 01-splash.png.
     */
    private int shots = 0;

    @Test
    public void firstRun() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, and it returns
        // null when there is none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", launch);

        Activity splash = open(launch);
        assertTrue(splash instanceof SplashActivity);
        // Runs the splash's posts due within three seconds before its texts are read.
        idle(3);
        List<String> texts = screen("splash", splash, null);
        assertTrue(texts.contains(app.getString(R.string.continue_button)));
        assertTrue(texts.contains(app.getString(R.string.privacy_notice)));

        click(splash, R.id.button_continue);
        // Eight seconds of looper time lets any delayed start after continue run; follow fails if
        // nothing was started by then.
        idle(8);
        Activity premium = follow(splash);
        assertTrue(premium instanceof PremiumActivity);
        idle(1);
        screen("paywall", premium, null);

        click(premium, R.id.tv_start_basic);
        Activity welcome = follow(premium);
        assertTrue(welcome instanceof WelcomeActivity);
        idle(1);
        screen("welcome", welcome, null);

        click(welcome, R.id.button_welcome_start);
        MainActivity main = (MainActivity) follow(welcome);
        idle(2);
        // After welcome, main must show the dashboard tab with the archive fragment visible, and
        // the latest dialog must be showing with the buy and quit buttons.
        assertEquals(R.id.navigation_dashboard, main.bottomNav.getSelectedItemId());
        assertTrue(main.archiveFragment.isVisible());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the licence dialog did not show", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.buy_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.quit_button), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Two shots of the same main screen, one without the dialog and one with it drawn over the
        // activity.
        screen("main", main, null);
        screen("main-unlicensed", main, dialog);
        // Prints the last toast shown without asserting on it.
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit; asSubclass
        // throws ClassCastException for a class that is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // views are laid out before they are read or drawn.
        current = Robolectric.buildActivity(cls, intent).setup();
        return current.get();
    }

    /** Opens the activity the given one started, and leaves the given one as Android would. */
    private Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        ActivityController<? extends Activity> previous = current;
        Activity activity = open(next);
        // The next activity is created before the previous one is paused and stopped, in the same
        // order Android uses when one screen starts another.
        previous.pause().stop();
        // Only an activity that called finish is destroyed; otherwise it stays stopped, as if it
        // were still in the back stack.
        if (from.isFinishing()) previous.destroy();
        return activity;
    }

    private static void idle(int seconds) {
        // Moves the looper clock forward by the given seconds and runs every task that falls due
        // within that time.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Runs the tasks the click posted for the current time, so whatever they start is queued
        // before follow looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Prints the screen's visible texts and writes target/screens/NN-name.png. */
    private List<String> screen(String name, Activity activity, Dialog dialog) throws Exception {
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collect(decor, texts);
        // The dialog lives in its own window, so its texts are gathered from that window and added
        // after the activity's.
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("Screen " + name + " (" + activity.getClass().getSimpleName() + "):");
        for (String text : texts) System.out.println("  " + text);

        // The decor must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Dims the activity with black at alpha 128 of 255, then centres the dialog; on a
            // 540-px-wide screen, a 480-px dialog is shifted 30 px to the right.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        screens.mkdirs();
        // With %02d, the tenth shot becomes 10-name.png, so files sort in tour order up to 99
        // shots.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a whole hidden subtree
        // is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so labels with nothing in them do not show up as blank
            // lines.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
