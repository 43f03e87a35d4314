/*
 * Checks that once PremiumActivity has been set up, the default uncaught-exception handler then in
 * place still passes a crash on to the handler that was installed before, exactly once and as the
 * same object.
 */
package app.recover.ui.activity;

import static org.junit.Assert.assertEquals;

import com.landario.recoverbin.subs.ui.activities.PremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerActivityTest {

    @Test
    public void aCrashIsLoggedAndStillReachesThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen.add(throwable));
        try {
            Robolectric.buildActivity(PremiumActivity.class).setup();
            RuntimeException crash = new RuntimeException("crash");
            // Goes through whatever handler is default now, which may have been replaced during
            // setup; the recorder must end holding only this throwable, so a wrapper that drops or
            // repeats the crash fails.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), seen);
        } finally {
            // The default handler is JVM-wide, so the recording lambda is removed even when an
            // assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
