/*
 * Enforces the limit passed to mark: after mark(n), reads and skips together yield at most n bytes
 * before reporting end of stream, and reset lifts the limit. Integer.MIN_VALUE means no mark is
 * set; getAllowedBytes clamps each request and updateMarkLimit subtracts what was actually
 * consumed.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {
    public int markLimit = Integer.MIN_VALUE;

    public MarkLimitInputStream(InputStream in) {
        super(in);
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        // Once the limit is used up, end of stream is reported without touching the wrapped
        // stream.
        if (getAllowedBytes(1) == -1) {
            return -1;
        }

        int result = super.read();
        updateMarkLimit(1);
        return result;
    }

    @Override
    public int available() throws IOException {
        return markLimit == Integer.MIN_VALUE
                ? super.available()
                : Math.min(markLimit, super.available());
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long allowedBytes = getAllowedBytes(byteCount);
        // skip reports 0 rather than -1 when the limit is exhausted, because it returns a count of
        // skipped bytes.
        if (allowedBytes == -1) {
            return 0;
        }

        long result = super.skip(allowedBytes);
        updateMarkLimit(result);
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // The result is never more than byteCount, so the int cast loses nothing.
        int allowedBytes = (int) getAllowedBytes(byteCount);
        if (allowedBytes == -1) {
            return -1;
        }

        int result = super.read(buffer, byteOffset, allowedBytes);
        updateMarkLimit(result);
        return result;
    }

    public final void updateMarkLimit(long readBytes) {
        if (markLimit != Integer.MIN_VALUE && readBytes != -1) {
            markLimit -= readBytes;
        }
    }

    /**
     * Example: after mark(10) and 8 bytes read, markLimit is 2, so a 5-byte request is cut to 2
     * and the next request gets -1.
     */
    public final long getAllowedBytes(long requestedBytes) {
        if (markLimit == 0) {
            return -1;
        }

        if (markLimit != Integer.MIN_VALUE && requestedBytes > markLimit) {
            return markLimit;
        }

        return requestedBytes;
    }
}
