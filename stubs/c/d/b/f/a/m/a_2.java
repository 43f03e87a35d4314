// Stand-in for the Play licensing library's Base64 helper: a (decode) decodes nothing.
package c.d.b.f.a.m;

public class a_2 {
    public static byte[] a(String encoded) throws b_2 {
        return new byte[0];
    }
}
