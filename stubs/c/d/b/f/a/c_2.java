// Stand-in for the Play licensing library's LicenseChecker, with the members MainActivity's copy of
// checkAccess uses: b the policy, a the context, c_4 the package name, d the version code, f the queued
// checks, g the licensing service (never bound), j the nonce source; b(check) handles a failed bind and
// c() runs the queued checks. It always refuses: each queued check gets its callback's dontAllow.
package c.d.b.f.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

public class c_2 implements ServiceConnection {
    // Policy.NOT_LICENSED and Policy.RETRY
    private static final int NOT_LICENSED = 561;
    private static final int RETRY = 291;

    public static final SecureRandom j = new SecureRandom();

    public final Context a;
    public final k b;
    public final String c_4;
    public final String d;
    public final Queue<f_2> f = new LinkedList<>();
    public Object g;

    public c_2(Context context, k policy, String encodedPublicKey) {
        this.a = context;
        this.b = policy;
        this.c_4 = context.getPackageName();
        String versionCode;
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(c_4, 0).versionCode);
        } catch (Exception e) {
            versionCode = "";
        }
        this.d = versionCode;
    }

    public synchronized void b(f_2 check) {
        check.callback.c(RETRY);
    }

    public synchronized void c() {
        f_2 check;
        while ((check = f.poll()) != null) {
            check.callback.c(NOT_LICENSED);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        c();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
    }
}
