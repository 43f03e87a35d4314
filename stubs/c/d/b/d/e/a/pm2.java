// Stand-in for Google Mobile Ads' task that hands the status to an initialisation listener.
package c.d.b.d.e.a;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class pm2 implements Runnable {
    public final nm2 manager;
    public final OnInitializationCompleteListener listener;

    public pm2(nm2 manager, OnInitializationCompleteListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete(manager.h);
    }
}
