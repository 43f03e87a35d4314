// Stand-in for androidx.work's WorkInfo.State (androidx.work is not served), under the name
// FileUtils' copy of WorkManager's type converters calls, as written.
package b.c0;

public enum m {
    ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
}
