// Stand-in for Google Mobile Ads' built AdRequest data.
package c.d.b.d.e.a;

public class km2 {
    public km2(jm2 builder) {
    }
}
