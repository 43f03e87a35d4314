// Stand-in for Google Mobile Ads' load-callback wrapper.
package c.d.b.d.e.a;

public class si2<T> {
    public si2(c.d.b.d.a.a0.b_2 callback, T loader) {
    }
}
