// Stand-in for Google Mobile Ads' initialisation status.
package c.d.b.d.e.a;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class sm2 implements InitializationStatus {
    public sm2(nm2 manager) {
    }
}
