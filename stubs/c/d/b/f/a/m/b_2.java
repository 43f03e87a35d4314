// Stand-in for the Play licensing library's Base64DecoderException.
package c.d.b.f.a.m;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
