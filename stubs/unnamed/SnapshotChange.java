/*
 * Stand-in for Play Games' SnapshotMetadataChange, as SnapshotSyncManager builds it: the progress
 * value stored with a snapshot when it is committed.
 */
package unnamed;

public final class SnapshotChange {
    public final long progressValue;

    SnapshotChange(long progressValue) {
        this.progressValue = progressValue;
    }

    public static final class Builder {
        private long progressValue = -1;

        public Builder() {
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotChange build() {
            return new SnapshotChange(progressValue);
        }
    }
}
