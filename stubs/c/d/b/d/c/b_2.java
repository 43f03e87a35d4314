// Stand-in for Play services' ObjectWrapper.
package c.d.b.d.c;

public class b_2<T> {
    public final T object;

    public b_2(T object) {
        this.object = object;
    }
}
