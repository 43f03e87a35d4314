// Stand-in for Google Mobile Ads' adapter creator.
package c.d.b.d.e.a;

public class za {
}
