// Stand-in for the Play licensing library's ServerManagedPolicy: it never allows access (a = allowAccess).
package c.d.b.f.a;

import android.content.Context;

public class k {
    public k(Context context, a_2 obfuscator) {
    }

    public boolean a() {
        return false;
    }
}
