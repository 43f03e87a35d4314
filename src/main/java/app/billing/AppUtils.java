/*
 * Static helpers for the recovery service and its screens: a repeating fade-in and fade-out on a
 * text view, a check and a request for external storage permissions, an installer-source check
 * gated on two preference flags, a lookup of running services by class name, and a switch that
 * starts or stops ServiceRecover. updateRecoverService relies on isServiceRunning, so the service
 * is started only when no running service with that class name is listed. None of the helpers
 * keeps state of its own; each reads only what its arguments and the shared Prefs give it.
 */
package app.billing;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.services.ServiceRecover;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {

    /**
     * Builds two 500 ms alpha animations, one from 0 to 1 and one from 1 to 0, each with a
     * LinearOutSlowIn interpolator and fillAfter so the last alpha stays in place, and sets both
     * to repeat without end.
     */
    public static void startBlinking(TextView textView) {
        AlphaAnimation alphaAnimationAppearing = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation alphaAnimationDisappearing = new AlphaAnimation(1.0f, 0.0f);
        textView.startAnimation(alphaAnimationAppearing);
        textView.startAnimation(alphaAnimationDisappearing);

        alphaAnimationAppearing.setDuration(500);
        alphaAnimationAppearing.setInterpolator(new LinearOutSlowInInterpolator());
        alphaAnimationAppearing.setFillAfter(true);

        alphaAnimationDisappearing.setDuration(500);
        alphaAnimationDisappearing.setInterpolator(new LinearOutSlowInInterpolator());
        alphaAnimationDisappearing.setFillAfter(true);

        // The fade-in never gets a start offset, so it keeps the default of 0 and the fade-out's
        // offset becomes 800 + 0 = 800 ms.
        alphaAnimationDisappearing.setStartOffset(800 + (alphaAnimationAppearing.getStartOffset()));

        alphaAnimationAppearing.setRepeatCount(Animation.INFINITE);
        alphaAnimationDisappearing.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Gives true only when read and write external storage are both granted; if one is granted and
     * the other denied, the result is false.
     */
    public static boolean hasStoragePermissions(@NotNull Context context) {
        int permission1 = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
        int permission2 = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        return permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives true only when pro is not unlocked, the stored flag under that key is true, the
     * package name equals the fixed name and the installer is one of the two listed packages. Any
     * exception on the way, such as a null settings or prefs, is swallowed and the result is
     * false.
     */
    public static boolean isInstalledFromStore(Prefs settings, Context context) {
        try {
            if (!settings.isProUnlocked() && Prefs.prefs.getBoolean("hfhgf67f3vhjBJ765", false)) {
                if (context.getPackageName().equals("com.landario.recoverbin.subs")) {
                    List<String> legalInstallers = new ArrayList<String>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
                    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    // The package manager returns null when no installer is recorded for the
                    // package, and such a package counts as not from the store.
                    boolean fromStore = (installer != null && legalInstallers.contains(installer));
                    if (fromStore)
                        return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Compares the fully qualified class name with each service the ActivityManager reports;
     * Integer.MAX_VALUE asks for the whole list, which on newer platform versions covers only the
     * caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for both storage permissions in one request, so the user sees a single prompt for the
     * pair.
     */
    public static void requestStoragePermissions(@NotNull AppCompatActivity activity) {
        String[] PERMISSIONS_STORAGE = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        // Request code 2 is passed on, so the permission result handler must check
        // for 2.
        int requestCode = 2;
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, requestCode);
    }

    /**
     * The application context must be an App. If the cast or any other step throws, the throwable
     * is swallowed and the service is left as it was.
     */
    public static void updateRecoverService(Context context) {
        try {
            // isBinActivated decides the state: true starts the service if it is not running, and
            // false stops it.
            boolean start = ((App) context.getApplicationContext()).getPrefsHelper().isBinActivated();
            if (start) {
                boolean isRunning = AppUtils.isServiceRunning(context, ServiceRecover.class);
                if (!isRunning) {
                    Intent recoverIntent = new Intent("com.landario.recoverbin.subs.ServiceRecover");
                    recoverIntent.setClass(context, ServiceRecover.class);
                    // From API 26 a background start must go through startForegroundService, which
                    // obliges the service to call startForeground soon afterwards; older versions
                    // use startService.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(recoverIntent);
                    else
                        context.startService(recoverIntent);
                }
            } else {
                // stopService may be called when no instance is running; it then just returns
                // false.
                context.stopService(new Intent(context, ServiceRecover.class));
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }
}
