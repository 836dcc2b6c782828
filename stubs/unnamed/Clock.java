/*
 * Stand-in for the media player library's Clock, as DefaultMediaClock uses it: the time since boot
 * in milliseconds. DEFAULT reads android.os.SystemClock; a test may pass its own.
 */
package unnamed;

public interface Clock {
    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            return android.os.SystemClock.elapsedRealtime();
        }
    };

    long elapsedRealtime();
}
