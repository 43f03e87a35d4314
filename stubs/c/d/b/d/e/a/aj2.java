// Stand-in for Google Mobile Ads' request parcel maker: a(context, request) hands the request on.
package c.d.b.d.e.a;

import android.content.Context;

public class aj2 {
    public static km2 a(Context context, km2 request) {
        return request;
    }
}
