/*
 * Wraps a stream whose expected size is known and counts bytes as they arrive, so that hitting end
 * of stream before length bytes raises an IOException instead of a quiet -1. Every read path
 * passes its result through updateBytesRead.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends FilterInputStream {
    public final long length;
    public int bytesRead;

    public LengthLimitedInputStream(InputStream in, long length) {
        super(in);
        this.length = length;
    }

    @Override
    public  synchronized int available() throws IOException {
        return (int) Math.max(length - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // A one-byte read is counted as 1, or as -1 at end of stream, so it goes through the same
        // end check as the array reads.
        updateBytesRead(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        return updateBytesRead(super.read(buffer, byteOffset, byteCount));
    }

    /**
     * Example: with length 100 and 60 bytes read, a -1 gives 100 - 60 > 0 and throws; once all 100
     * bytes are read, -1 is returned unchanged.
     */
    public final int updateBytesRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (length - bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + length
                    + ", but read: " + bytesRead);
        }

        return read;
    }
}
