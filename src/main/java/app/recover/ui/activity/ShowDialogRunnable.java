/*
 * Hides MainActivity's indeterminate progress indicator and shows managed dialog id 1 when
 * dialogFlag is true, or id 0 otherwise. It touches views, so it has to run on the UI thread.
 */
package app.recover.ui.activity;

import com.landario.recoverbin.subs.ui.activities.MainActivity;

public class ShowDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean dialogFlag;

    public ShowDialogRunnable(MainActivity thisActivity, boolean dialogFlag) {
        this.activity = thisActivity;
        this.dialogFlag = dialogFlag;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.showDialog(dialogFlag ? 1 : 0);
    }
}
