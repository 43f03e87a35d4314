/*
 * Adapts an InputStream so that reads and skips don't throw: an IOException is caught and stored
 * in exception, and the call returns -1 or 0. Callers check exception after reading to tell a
 * failure from end of stream. recycle clears both fields and offers this object to the static
 * POOL, so stream must be set again before the object is reused.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public class RecyclableInputStream extends InputStream {
    /**
     * ArrayDeque is not thread-safe, which is why recycle offers to it only while holding a lock
     * on POOL.
     */
    public static final Queue<RecyclableInputStream> POOL =
            new ArrayDeque<>(0);

    public InputStream stream;
    public IOException exception;

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    public void recycle() {
        exception = null;
        stream = null;

        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read(byte[] buffer)  {
        int result = -1;
        try {
            result = stream.read(buffer);
        } catch (IOException e) {
            // A later failure overwrites any earlier one, so only the most recent exception is
            // kept.
            this.exception = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount)  {
        long result = 0;
        try {
            result = stream.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int result = -1;
        try {
            result = stream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read() {
        int result = -1;
        try {
            result = stream.read();
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }
}
