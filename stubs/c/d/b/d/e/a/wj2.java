// Stand-in for Google Mobile Ads' client singleton (j); its flag reader (f) answers each flag's default.
package c.d.b.d.e.a;

public class wj2 {
    public static final wj2 j = new wj2();

    public final FlagReader f = new FlagReader();

    public static class FlagReader {
        public <T> T a(x<T> flag) {
            return flag.defaultValue;
        }
    }
}
