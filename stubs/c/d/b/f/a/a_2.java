// Stand-in for the Play licensing library's AESObfuscator.
package c.d.b.f.a;

public class a_2 {
    public a_2(byte[] salt, String applicationId, String deviceId) {
    }
}
