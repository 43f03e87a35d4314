// Stand-in for androidx.work's BackoffPolicy (androidx.work is not served), under the name
// FileUtils' copy of WorkManager's type converters calls, as written.
package b.c0;

public enum a_2 {
    EXPONENTIAL, LINEAR
}
