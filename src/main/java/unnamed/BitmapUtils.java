/*
 * Decodes a drawable resource at reduced resolution for a target display size. A bounds-only pass
 * reads the image dimensions first, and a power-of-two sample size is chosen from them. That size
 * is then raised to the minimum allowed by the memory tier stored in AppGlobal. cacheSizeFor
 * derives such a tier from the device's memory limits.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public final class BitmapUtils {
    /**
     * Reads AppGlobal.getInstance().imageCacheSize, so a tier must already be stored there;
     * highQuality selects 32-bit pixels, otherwise 16-bit.
     */
    public static Bitmap decodeSampled(Context context,
                                       int imageResId,
                                       Point displaySize,
                                       boolean highQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;

        Bitmap.Config pixelFormat;
        BitmapFactory.decodeResource(
            context.getResources(), imageResId, options);
        // Example: a 4000x3000 image for a 900x700 target doubles to 2 (2000x1500 still covers)
        // and then to 4 (1000x750 covers), and stops there because 500 is below 900.
        int sampleSize = 1;

        // Halve the image while it still covers the requested size
        while ((options.outWidth / sampleSize / 2) >= displaySize.x
               && (options.outHeight / sampleSize / 2) >= displaySize.y) {
            sampleSize *= 2;
        }
        ImageCacheSize imageCacheSize =
            AppGlobal.getInstance().imageCacheSize;
        int scaleFactor = imageCacheSize.minSampleSize;
        // The tier can only increase the sampling: a computed 2 on a LOW tier (minimum 4) decodes
        // at a quarter of the width and height.
        int effectiveSampleSize = Math.max(sampleSize, scaleFactor);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // These flags let older Android versions reclaim and share the decoded pixel memory;
        // recent versions ignore them.
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        if (!highQuality) {

            // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
            pixelFormat = Bitmap.Config.RGB_565;
        } else {
            pixelFormat = Bitmap.Config.ARGB_8888;
        }
        decodeOptions.inPreferredConfig = pixelFormat;
        decodeOptions.inSampleSize = effectiveSampleSize;
        return BitmapFactory.decodeResource(context.getResources(), imageResId, decodeOptions);
    }

    /**
     * Tiers are declared in ascending threshold order, and forMemoryMb depends on that order to
     * find the smallest tier that fits.
     */
    public enum ImageCacheSize {
        LOW(16, 4),
        MEDIUM(32, 2),
        HIGH(64, 1);

        private final int memoryThresholdMb;
        public final int minSampleSize;

        ImageCacheSize(int memoryThresholdMb, int minSampleSize) {
            this.memoryThresholdMb = memoryThresholdMb;
            this.minSampleSize = minSampleSize;
        }

        /**
         * Example: 24 MB exceeds LOW's 16 but fits MEDIUM's 32, giving MEDIUM; 128 MB fits no
         * threshold and falls back to HIGH.
         */
        static ImageCacheSize forMemoryMb(int memoryMb) {
            for (ImageCacheSize size : values()) {
                if (memoryMb <= size.memoryThresholdMb) {
                    return size;
                }
            }
            return HIGH;
        }
    }

    public static ImageCacheSize cacheSizeFor(Context context) {
        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap budget in megabytes reported by the system.
        int memoryClass = activityManager.getMemoryClass();
        // The byte limit is converted to whole megabytes before the cast, so the value fits in an
        // int.
        long maxAppMemoryMb =
            Runtime.getRuntime().maxMemory() / (1024l * 1024l);
        int effectiveMemoryMb = (int) maxAppMemoryMb;
        // The smaller limit wins: a memory class of 48 with a 256 MB heap gives 48, which maps to
        // HIGH.
        effectiveMemoryMb = Math.min(memoryClass, effectiveMemoryMb);

        return ImageCacheSize.forMemoryMb(effectiveMemoryMb);
    }
}
