// Stand-in for StartApp's StartAppAd: there is no StartApp splash to disable.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }
}
