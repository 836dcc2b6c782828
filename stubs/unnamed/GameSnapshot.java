/*
 * Stand-in for Play Games' Snapshot (named GameSnapshot by SnapshotSyncManager): an opened saved
 * game, whose contents can be read and replaced in memory until SnapshotsApi.commitAndClose writes
 * them to the app's files.
 */
package unnamed;

import java.io.IOException;

public final class GameSnapshot {
    final String name;
    private final Contents contents;
    private final Metadata metadata;

    GameSnapshot(String name, byte[] bytes, long lastModified, long progressValue) {
        this.name = name;
        this.contents = new Contents(bytes);
        this.metadata = new Metadata(lastModified, progressValue);
    }

    public Contents getContents() {
        return contents;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static final class Contents {
        private byte[] bytes;
        private boolean closed;

        Contents(byte[] bytes) {
            this.bytes = bytes;
        }

        public synchronized byte[] readFully() throws IOException {
            if (closed) {
                throw new IOException("Snapshot contents are closed.");
            }
            return bytes.clone();
        }

        /** Replaces the contents. False once the snapshot has been committed. */
        public synchronized boolean writeBytes(byte[] content) {
            if (closed) {
                return false;
            }
            bytes = content.clone();
            return true;
        }

        synchronized byte[] close() {
            closed = true;
            return bytes;
        }
    }

    public static final class Metadata {
        private final long lastModifiedTimestamp;
        private final long progressValue;

        Metadata(long lastModifiedTimestamp, long progressValue) {
            this.lastModifiedTimestamp = lastModifiedTimestamp;
            this.progressValue = progressValue;
        }

        public long getLastModifiedTimestamp() {
            return lastModifiedTimestamp;
        }

        public long getProgressValue() {
            return progressValue;
        }
    }
}
