// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (l) and its Builder (l.b_2, with
// a = setMinimumFetchIntervalInSeconds). The stand-in fetches nothing, so no setting is kept.
package c.d.d.u;

public class l {
    public l(b_2 builder, Object unused) {
    }

    public static class b_2 {
        public b_2 a(long seconds) {
            return this;
        }
    }
}
