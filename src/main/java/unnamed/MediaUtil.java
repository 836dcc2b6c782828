/*
 * Holds shared UUID constants, a channel mask that depends on the SDK level, and conversions
 * between microseconds and milliseconds.
 */
package unnamed;

import java.util.UUID;

public final class MediaUtil {

    public static final UUID NIL_UUID = new UUID(0L, 0L);
    public static final UUID COMMON_PSSH_UUID = new UUID(1186680826959645954L, -5988876978535335093L);
    public static final UUID CLEARKEY_UUID = new UUID(-2129748144642739255L, 8654423357094679310L);
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
    public static final UUID PLAYREADY_UUID = new UUID(-7348484286925749626L, -6083546864340672619L);

    // Output channel mask for 7.1 surround; the platform value changed with API 23.
    public static final int CHANNEL_OUT_7POINT1_SURROUND = (Util.SDK_INT < 23) ? 1020 : 6396;

    public static long usToMs(long timeUs) {
        // The two values -9223372036854775807 and Long.MIN_VALUE pass through unchanged. Other
        // values are divided with truncation toward zero: 1999 µs gives 1 ms, and -1500 µs gives
        // -1 ms.
        return (timeUs == -9223372036854775807L || timeUs == Long.MIN_VALUE) ? timeUs : (timeUs / 1000);
    }

    public static long msToUs(long timeMs) {
        // The same two values pass through. Otherwise 1500 ms gives 1,500,000 µs; the
        // multiplication is not checked for overflow.
        return (timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE) ? timeMs : (timeMs * 1000);
    }
}
