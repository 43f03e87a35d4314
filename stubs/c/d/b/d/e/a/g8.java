// Stand-in for Google Mobile Ads' interstitial loader: its service (b) loads no ad, so the callback never fires.
package c.d.b.d.e.a;

import android.content.Context;
import android.os.RemoteException;

public class g8 {
    public final Service b = new Service();

    public g8(Context context, String adUnitId) {
    }

    public static class Service {
        public void S5(km2 request, si2<?> callback) throws RemoteException {
        }
    }
}
