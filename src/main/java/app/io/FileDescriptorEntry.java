package app.io;

import android.os.ParcelFileDescriptor;

import java.util.Map;

/**
 * Holds an open descriptor, its native document pointer and per-page pointers.
 */
public class FileDescriptorEntry {
    public ParcelFileDescriptor descriptor;
    public long nativeDocPtr;
    /**
     * Final, so callers change the pagePtrs map in place and never replace it.
     */
    public final Map<Integer,Long> pagePtrs = new androidx.collection.ArrayMap<>();
}
