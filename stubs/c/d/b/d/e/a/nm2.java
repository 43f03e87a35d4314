// Stand-in for Google Mobile Ads' MobileAds settings manager, as SplashActivity's copy of MobileAds.initialize
// uses it: e() the singleton, b the lock, d/e initialising/initialised, a the waiting listeners, h the status,
// a() the status, b() the SDK version (none here), d(context) and c_4 (the settings service) do nothing.
package c.d.b.d.e.a;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class nm2 {
    private static nm2 instance;

    public final Object b = new Object();
    public boolean d = false;
    public boolean e = false;
    public final List<OnInitializationCompleteListener> a = new ArrayList<>();
    public InitializationStatus h;
    public kl2 c_4 = new kl2();

    public static nm2 e() {
        synchronized (nm2.class) {
            if (instance == null) {
                instance = new nm2();
            }
            return instance;
        }
    }

    public InitializationStatus a() {
        return new sm2(this);
    }

    public String b() {
        return "";
    }

    public void d(Context context) {
    }

    public class a_2 {
        public a_2(Object unused) {
        }
    }
}
