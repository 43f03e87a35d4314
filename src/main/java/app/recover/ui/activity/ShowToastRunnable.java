/*
 * Shows the message as a long toast unless the activity is finishing, ignoring any toast error.
 * The progress indicator is hidden in both cases. It has to run on the UI thread.
 */
package app.recover.ui.activity;

import android.widget.Toast;

import com.landario.recoverbin.subs.ui.activities.MainActivity;

public class ShowToastRunnable implements Runnable {
    public final MainActivity activity;
    public final String message;

    public ShowToastRunnable(MainActivity thisActivity, String message) {
        this.activity = thisActivity;
        this.message = message;
    }

    @Override
    public void run() {
        if(!activity.isFinishing()) {
            try{Toast.makeText(activity, message, Toast.LENGTH_LONG).show();}catch(Exception e){}
        }
        activity.setProgressBarIndeterminateVisibility(false);
    }
}
