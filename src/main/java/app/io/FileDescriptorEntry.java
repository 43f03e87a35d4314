package app.io;

import android.os.ParcelFileDescriptor;

import java.util.Map;

/**
 * Holds an open descriptor, its length and per-key offsets.
 */
public class FileDescriptorEntry {
    public ParcelFileDescriptor descriptor;
    public long length;
    /**
     * Final, so callers change the offsets map in place and never replace it.
     */
    public final Map<Integer,Long> offsets = new androidx.collection.ArrayMap<>();
}
