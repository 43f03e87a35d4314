/*
 * Installs a process-wide uncaught-exception handler when the activity is created. The handler
 * logs the throwable's text to Crashlytics, then passes it to the previous handler, or exits with
 * status 2 if there was none.
 */
package app.recover.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashHandlerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The previous handler is captured before it is replaced, so repeated creation chains the
        // handlers instead of dropping the earlier ones.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FirebaseCrashlytics.getInstance().log(throwable.toString());

                if(defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
                else System.exit(2);
            }
        });
    }
}
