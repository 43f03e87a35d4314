/*
 * Shows the welcome layout with a single start button; a click stores a boolean flag as true in
 * shared preferences, opens MainActivity with a fade transition and closes this screen.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityOptionsCompat;

import app.prefs.Prefs;
import app.recover.ui.activity.ThemedActivity;

import com.landario.recoverbin.subs.R;

/**
 * Shown once, after the splash or the paywall, until the user goes on: then the welcome is marked
 * done (read by Prefs.isWelcomeDone) and the main screen opens, passing FROM_SERVICE on.
 */
public class WelcomeActivity extends ThemedActivity {
    public Button startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        startButton = (Button) findViewById(R.id.button_welcome_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putBoolean("875vvvvhyj", true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the flag is readable before the disk write finishes.
                editor.apply();

                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                // Only a true FROM_SERVICE extra is forwarded; if it is absent or false,
                // MainActivity receives no such extra.
                if (getIntent() != null && getIntent().getBooleanExtra("FROM_SERVICE", false))
                    intent.putExtra("FROM_SERVICE", true);
                Bundle opts = ActivityOptionsCompat.makeCustomAnimation(WelcomeActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivity(intent, opts);
                // Finishing removes this screen from the back stack, so going back from the main
                // screen does not return here.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish, including the one in the click listener, closes with the same fade
        // pair.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
