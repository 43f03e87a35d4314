// Stand-in for the Play licensing library's LicenseCheckerCallback: a = allow, b = applicationError,
// c = dontAllow, each with the policy's reason code.
package c.d.b.f.a;

public interface e_2 {
    void a(int reason);

    void b(int errorCode);

    void c(int reason);
}
