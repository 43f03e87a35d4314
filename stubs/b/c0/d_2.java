// Stand-in for androidx.work's ContentUriTriggers and its Trigger (androidx.work is not served),
// under the names FileUtils' copy of WorkManager's type converters calls, as written.
package b.c0;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class d_2 {
    public final Set<a_2> a = new HashSet<>();

    public static final class a_2 {
        public final Uri uri;
        public final boolean triggerForDescendants;

        public a_2(Uri uri, boolean triggerForDescendants) {
            this.uri = uri;
            this.triggerForDescendants = triggerForDescendants;
        }
    }
}
