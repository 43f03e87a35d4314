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

import b.m.b.r;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

/**
 * Bottom sheet shown after a verified purchase. Dismissing it in any way restarts the app at
 * SplashActivity.
 */
public class PurchaseSuccessDialog extends c.d.b.e.i.c_2 {

    public TextView submitButton;
    public Activity hostActivity;
    public View rootView;

    public PurchaseSuccessDialog() {
        new Handler();
    }

    @Override
    public void E(Bundle savedInstanceState) {
        super.E(savedInstanceState);
        // The animation style is set directly on the window's attributes object.
        WindowManager.LayoutParams params = g0.getWindow().getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void J0(r manager, String tag) {
        try {
            b.m.b.a_2 transaction = new b.m.b.a_2(manager);
            // An IllegalStateException from the transaction is swallowed, and the dialog is then
            // simply not shown.
            transaction.f(0, this, tag, 1);
            transaction.c(null);
            transaction.j();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void K(Bundle savedInstanceState) {
        super.K(savedInstanceState);
        hostActivity = f();
    }

    @Override
    public View O(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bs_purchase_success, container, false);

        // Captured again here so that onDismiss still has a host for the restart.
        hostActivity = f();

        submitButton = (TextView)rootView.findViewById(R.id.button_bs_submit);

        ((App)f().getApplication()).getPrefsHelper();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the sheet-hidden state both run the same K0(true), E0(true,
                // false) pair.
                K0(true);
                E0(true, false);
            }
        });

        g0.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                c.d.b.e.i.b_2 d = (c.d.b.e.i.b_2) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_bg);
                BottomSheetBehavior.H(bottomSheet).L(3);
                BottomSheetBehavior behavior = BottomSheetBehavior.H(bottomSheet);
                BottomSheetBehavior.d_2 callback = new BottomSheetBehavior.d_2() {
                    @Override
                    public void b(View bottomSheet, int newState) {
                        // 5: sheet hidden
                        if (newState == 5) {
                            K0(true);
                            E0(true, false);
                        }
                    }
                    @Override
                    public void a(View bottomSheet, float slideOffset) { }
                };
                Objects.requireNonNull(behavior);
                // Clearing E drops every callback already on the behaviour, as the warning says,
                // and leaves only this one.
                Log.w("BottomSheetBehavior",
                        "BottomSheetBehavior now supports multiple callbacks. `setBottomSheetCallback()` removes all existing callbacks, including ones set internally by library authors, which may result in unintended behavior. This may change in the future. Please use `addBottomSheetCallback()` and `removeBottomSheetCallback()` instead to set your own callbacks.");
                behavior.E.clear();
                behavior.E.add(callback);
            }
        });

        return rootView;
    }

    @Override
    public void Z() {
        E = true;
    }

    @Override
    public void e0() {
        E = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!h0) {
            // E0(true, true) only runs when h0 is false.
            E0(true, true);
        }

        try {
            if (hostActivity != null) {
                Intent intent = new Intent(hostActivity, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = b.i.b.c_2.a(hostActivity, android.R.anim.fade_in, android.R.anim.fade_out).c();
                try {
                    // A failed start is swallowed so that the host still finishes.
                    hostActivity.startActivity(intent, bundle);
                } catch (Exception ignored) {
                }
            }
            // This is outside the null check. A null hostActivity throws here, and the exception
            // is reported below instead of finishing.
            hostActivity.finish();

        } catch (Exception ex) {
            c.d.d.m.d_2.a().c(ex);
        }
    }

    @Override
    public int F0() {
        return R.style.AppTheme_BottomSheet;
    }
}
