// Stand-in for Google Mobile Ads' MobileAds. The first initialize logs that initialisation is unavailable
// for this session and hands its listener a status on the next turn of the main looper; a later call
// finds that start still under way, and its listener waits for it, which here never ends.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean initializing;

    public static synchronized void initialize(Context context, OnInitializationCompleteListener listener) {
        if (initializing) {
            return;
        }
        initializing = true;
        Log.i("Ads", "Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
        InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
