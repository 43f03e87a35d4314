// Stand-in for Google Mobile Ads' AdRequest builder data (d: the test device ids).
package c.d.b.d.e.a;

import java.util.HashSet;

public class jm2 {
    public final HashSet<String> d = new HashSet<>();
}
