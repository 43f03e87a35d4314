// Stand-in for androidx.work's NetworkType (androidx.work is not served), under the name FileUtils'
// copy of WorkManager's type converters calls, as written.
package b.c0;

public enum i {
    NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED
}
