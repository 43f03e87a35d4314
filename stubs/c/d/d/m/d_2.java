// Stand-in for Firebase Crashlytics' FirebaseCrashlytics under its obfuscated name: a() = getInstance,
// b = log, c = recordException. Nothing is sent anywhere.
package c.d.d.m;

public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void b(String message) {
    }

    public void c(Throwable throwable) {
    }
}
