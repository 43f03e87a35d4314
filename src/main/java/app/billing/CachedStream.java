/*
 * Holds an open FileInputStream together with the file's modification time and length, as stored
 * for each path in App.openStreams.
 */
package app.billing;

import java.io.FileInputStream;
import java.io.IOException;

public class CachedStream {
    public FileInputStream stream;
    public long lastModified = 0;
    public boolean closed = false;
    public long size = 0;

    public CachedStream(FileInputStream stream, long lastModified, long size) throws IOException {
        this.stream = stream;
        this.lastModified = lastModified;
        this.size = size;
    }

    /**
     * A second call finds stream null and does nothing. If stream.close throws, stream stays
     * non-null, so a later call tries again.
     */
    public void close() {
        if (stream != null) {
            closed = true;
            try {
                stream.close();
                stream = null;
            } catch (Exception e) {

            }
            lastModified = 0;
            closed = false;
        }
    }
}
