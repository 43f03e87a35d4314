// Stand-in for Google Mobile Ads' settings service: every call does nothing.
package c.d.b.d.e.a;

import android.os.RemoteException;

public class kl2 {
    public void K0(nm2.a_2 listener) throws RemoteException {
    }

    public void N4(za adapterCreator) throws RemoteException {
    }

    public void B6(String appId, c.d.b.d.c.b_2<qm2> initCallback) throws RemoteException {
    }
}
