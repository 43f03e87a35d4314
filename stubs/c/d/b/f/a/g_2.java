// Stand-in for the Play licensing library's NullDeviceLimiter.
package c.d.b.f.a;

public class g_2 {
}
