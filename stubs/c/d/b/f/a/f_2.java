// Stand-in for the Play licensing library's LicenseValidator: one queued check and the callback it answers.
package c.d.b.f.a;

public class f_2 {
    public final e_2 callback;

    public f_2(k policy, g_2 deviceLimiter, e_2 callback, int nonce, String packageName, String versionCode) {
        this.callback = callback;
    }
}
