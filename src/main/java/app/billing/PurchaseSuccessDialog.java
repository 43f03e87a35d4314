/*
 * Bottom sheet shown after a successful purchase. It opens fully expanded with its own background
 * and window animation. It closes from its button or by being swiped hidden. On any dismissal it
 * restarts the app at SplashActivity and finishes the activity that hosted it.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class PurchaseSuccessDialog extends BottomSheetDialogFragment {

    public TextView submitButton;
    /**
     * Kept in a field because getActivity() returns null once the fragment is detached, and
     * onDismiss still needs the activity.
     */
    public Activity hostActivity;
    public View rootView;

    public PurchaseSuccessDialog() {
        new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is already set here, because the dialog is created before onActivityCreated
        // runs.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing the sheet after the host has saved its state
        // does not throw. Any IllegalStateException still raised is ignored, and the sheet is then
        // not shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.bs_purchase_success, container, false);

        hostActivity = getActivity();

        submitButton = (TextView)rootView.findViewById(R.id.button_bs_submit);

        ((App)getActivity().getApplication()).getPrefsHelper();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the sheet-hidden state both run the same dismissAllowingStateLoss()
                // call.
                dismissAllowingStateLoss();
            }
        });

        // Runs once the dialog is shown, when the sheet view with id design_bottom_sheet exists.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_bg);
                // Expanded straight away so the whole layout is visible without dragging.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        // 5: sheet hidden
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            // The dismissal ends in onDismiss, which restarts the app.
                            dismissAllowingStateLoss();
                        }
                    }
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) { }
                };
                Objects.requireNonNull(behavior);
                // setBottomSheetCallback drops every callback already on the behaviour
                // and leaves only this one.
                behavior.setBottomSheetCallback(callback);
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, whether by button, swipe or the system, restarts the app through
        // SplashActivity and finishes the host.
        super.onDismiss(dialog);

        try {
            if (hostActivity != null) {
                Intent intent = new Intent(hostActivity, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(hostActivity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                try {
                    // A failed start is ignored, so the host is still finished below.
                    hostActivity.startActivity(intent, bundle);
                } catch (Exception ignored) {
                }
            }
            hostActivity.finish();

        } catch (Exception ex) {
            // Any other failure is recorded to Crashlytics instead of crashing the dismissal.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public int getTheme() {
        // Applies the app's bottom sheet style to this dialog.
        return R.style.AppTheme_BottomSheet;
    }
}
