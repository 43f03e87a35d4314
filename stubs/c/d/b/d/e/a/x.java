// Stand-in for a Google Mobile Ads flag with its default value.
package c.d.b.d.e.a;

public class x<T> {
    public final T defaultValue;

    public x(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
