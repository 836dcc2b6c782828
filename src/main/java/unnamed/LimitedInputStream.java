/*
 * Wraps another stream and stops reading once a fixed number of bytes has been consumed. From then
 * on it returns end of stream (-1), even if the inner stream has more data. bytesRead counts
 * consumed bytes against limit, and each read asks the inner stream for no more than the remaining
 * allowance. bytesReadSinceMark lets reset() give back bytes read after a mark, so they count
 * again when they are read a second time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that limits the number of bytes which can be read.
 */
public final class LimitedInputStream extends InputStream {

    private final InputStream inputStream;
    private long limit = 0;
    private long bytesRead = 0;
    /**
     * Bytes consumed since the last mark() or reset(); reset() subtracts this from bytesRead.
     */
    private long bytesReadSinceMark = 0;
    /**
     * readlimit from the last effective mark(); it stays -1 until mark() is called on a stream
     * that supports marking.
     */
    private long markLimit = -1;

    /**
     * Constructs an instance wrapping an underlying {@link InputStream} and a
     * byte limit.
     *
     * @param inputStream The {@link InputStream} to wrap.
     * @param limit The maximum number of bytes to read from {@code inputStream}.
     */
    public LimitedInputStream(final InputStream inputStream, final long limit) {
        this.inputStream = inputStream;
        this.limit = limit;
    }

    /**
     * Non-negative whenever it is called, because every caller first checks bytesRead < limit.
     */
    private long bytesRemaining() {
        return limit - bytesRead;
    }

    @Override
    public final int read() throws IOException {
        // With limit 0 the first read already returns -1, and the inner stream is never touched.
        if (bytesRead >= limit) {
            return -1;
        } else {
            int readResult = inputStream.read();
            // End of stream from the inner stream is passed through without being counted.
            if (readResult != -1) {
                bytesRead++;
                bytesReadSinceMark++;
            }
            return readResult;
        }
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int byteCount) throws IOException {
        if (bytesRead >= limit) {
            return -1;
        } else {
            long remaining = bytesRemaining();
            int bytesToRead;
            // Example: limit 10 with 7 bytes read and a request for 8192 gives remaining 3, so at
            // most 3 bytes are requested and the next call returns -1. This branch is only taken
            // when remaining is below an int value.
            if (byteCount > remaining) {
                bytesToRead = (int) remaining; // Cast guaranteed to not overflow.
            } else {
                bytesToRead = byteCount;
            }
            // The inner stream may return fewer bytes than requested; only the count actually
            // returned is added.
            int readResult = inputStream.read(buffer, offset, bytesToRead);
            if (readResult != -1) {
                bytesRead += readResult;
                bytesReadSinceMark += readResult;
            }
            return readResult;
        }
    }

    @Override
    public final long skip(long n) throws IOException {
        if (bytesRead >= limit) {
            return 0;
        } else {
            long remaining = bytesRemaining();
            // n is capped at the allowance the same way reads are, and the inner stream's count is
            // returned unchanged.
            long bytesToSkip = (n > remaining) ? remaining : n;
            long skipped = inputStream.skip(bytesToSkip);
            bytesRead += skipped;
            bytesReadSinceMark += skipped;
            return skipped;
        }
    }

    @Override
    public final int available() throws IOException {
        int available = inputStream.available();
        long remaining = bytesRemaining();
        // Never reports more than the remaining allowance. For example, 5000 bytes available with
        // 100 left gives 100.
        return (available > remaining) ? (int) remaining : available;
    }

    @Override
    public final void close() throws IOException {
        inputStream.close();
    }

    @Override
    public final void mark(int readLimit) {
        // If the inner stream has no mark support, mark() does nothing and the counters keep their
        // values.
        if (inputStream.markSupported()) {
            markLimit = readLimit;
            bytesReadSinceMark = 0;
            inputStream.mark(readLimit);
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        // Rewinds only when the inner stream supports marking and no more than the mark's
        // readlimit has been read; otherwise the call returns without doing anything.
        if (inputStream.markSupported() && bytesReadSinceMark <= markLimit) {
            // Example: after mark(100) and 30 bytes read, bytesRead drops by 30, so those bytes
            // count against the limit again.
            bytesRead -= bytesReadSinceMark;
            inputStream.reset();
            bytesReadSinceMark = 0;
        }
    }

    @Override
    public final boolean markSupported() {
        return inputStream.markSupported();
    }
}
