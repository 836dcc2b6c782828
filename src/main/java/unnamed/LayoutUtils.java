/*
 * Static helpers for the app's activities, covering stream and asset copying, list shuffling,
 * level and difficulty preferences, locale and layout direction, storage and screen queries,
 * version-safe resource access, runtime permissions, store and web links, a device and app report
 * for support tickets, ad requests and bit packing. The class keeps no state of its own: level,
 * language, ads and purchase values come from the AppGlobal singleton and are read fresh on each
 * call. The locale helpers chain together: a stored short code goes through normalizeLocaleCode
 * and then parseLocale, and toShortLanguageCode maps the long forms back. applyLayoutDirection
 * sets the two direction values that isActivityRtl and isViewRtl later read.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import unnamed.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Pattern;

import zendesk.support.CustomField;

/**
 * Holds only static methods and no fields, so any state these helpers touch lives in AppGlobal,
 * the Android framework or the arguments.
 */
public final class LayoutUtils {

    /**
     * Returns true only when a File can be built and the path exists. A null path makes the File
     * constructor throw; that is caught and gives false instead of an exception.
     */
    public static boolean fileExists(String file) {
        File f = null;
        try {
            f = new File(file);
        } catch (Exception ignored) {
        }
        return (f != null && f.exists());
    }

    /**
     * Copies in 1 KB chunks and stops at the first read that returns 0 or less, then flushes.
     * Neither stream is closed here, so the caller keeps ownership of both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Copies the named asset to the file at path; both streams are closed whether or not the copy
     * succeeds.
     */
    public static void copyAsset(Context context, String assetName, String path) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            // The output is opened inside the outer try, so the asset stream still gets closed
            // when the destination file cannot be created.
            OutputStream out = new FileOutputStream(path);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Shuffles in place by walking positions from the end. Each step swaps position size - i with
     * a random index in [0, size - i]. The inner set writes the last element into the random slot
     * and returns the value it replaced, and the outer set stores that value at the end, so one
     * statement does the swap. An empty list skips the loop. It only uses get and set, so it also
     * works on subList views, which shuffleInChunks relies on.
     */
    public static <T> void shuffle(List<T> list, Random rnd) {

        int size = list.size();

        for (int i = 1; i <= size; i++)
            list.set(size - i, list.set(rnd.nextInt(size - i + 1), list.get(size - i)));
    }

    /**
     * Reorders list by random keys that scale with each item's weight. Positive weight w gives a
     * key of round(nextFloat() * (w + 1)), so weight 3 draws from 0..4. Zero or negative weights
     * give 0 or 1. Items are then sorted by key in ascending order, so heavier items tend to end
     * up later in the list. Both list and weights are changed in place.
     */
    public static <T> void weightedShuffle(List<T> list, List<Integer> weights, Random rnd) {
        final int max = list.size();
        int i;
        int weight;
        // Pads the caller's weights list with 1 for every item that has no weight, so the later
        // get(i) calls stay in range. This grows the weights list passed in.
        for (i = weights.size(); i < max; ++i)
            weights.add(1);

        List<Integer> mIndexesList = new ArrayList<>(list.size());
        for (i = 0; i < list.size(); ++i) {
            // Zero or negative weights are treated as 1, so every key range is at least 0..1.
            weight = weights.get(i) > 0 ? weights.get(i) + 1 : 1;
            mIndexesList.add(Math.round(rnd.nextFloat() * weight));
        }

        // A local holder that pairs an item with its sort key. toString shows the item and the
        // index field.
        final class WeightedItem<U> {
            public U item;
            public float weight;
            public int index;

            WeightedItem(U item, float weight, int index) {
                this.item = item;
                this.weight = weight;
                this.index = index;
            }

            @Override
            public final String toString() {
                return "[" + item.toString() + "," + index + "]";
            }
        }

        List<WeightedItem<T>> weightedItems = new ArrayList<>(list.size());
        // The random key goes into the weight field, which the comparator sorts on, and the item's
        // original weight goes into the index field.
        for (i = 0; i < list.size(); ++i)
            weightedItems.add(new WeightedItem<>(list.get(i), mIndexesList.get(i), weights.get(i)));

        // Keys are whole numbers, so multiplying the difference by 100 keeps its sign.
        // Collections.sort is stable, so items with equal keys keep their input order.
        Collections.sort(weightedItems, new Comparator<WeightedItem<T>>() {
            public final int compare(WeightedItem<T> a, WeightedItem<T> b) {
                return Math.round((a.weight - b.weight) * 100);
            }
        });

        // Rebuilds the list in sorted order. The list must support clear and add, so a fixed-size
        // list such as Arrays.asList would throw UnsupportedOperationException here.
        list.clear();
        for (i = 0; i < weightedItems.size(); ++i)
            list.add(weightedItems.get(i).item);
    }

    /**
     * Joins the numbers of the selected levels in order 1, 2, 3 and trims the trailing comma. For
     * example, beginner plus advanced gives "1,3". With nothing selected the result is the empty
     * string.
     */
    public static String getLevelsKey() {
        String strLevels = "";
        if (AppGlobal.getInstance().preferences.isBeginnerLevelSelected())
            strLevels += "1,";
        if (AppGlobal.getInstance().preferences.isIntermediateLevelSelected())
            strLevels += "2,";
        if (AppGlobal.getInstance().preferences.isAdvancedLevelSelected())
            strLevels += "3,";

        if (strLevels.endsWith(","))
            strLevels = strLevels.substring(0, strLevels.length() - 1);

        return strLevels;
    }

    /**
     * Sets the difficulty to the highest selected level, with advanced before intermediate before
     * beginner. It falls back to 1 when no level is selected.
     */
    public static void advanceLevel() {
        UserPreferences preferences = AppGlobal.getInstance().preferences;
        if (preferences.isAdvancedLevelSelected())
            preferences.setDifficulty(3);
        else if (preferences.isIntermediateLevelSelected())
            preferences.setDifficulty(2);
        else
            preferences.setDifficulty(1);
    }

    /**
     * Shuffles overlapping windows of maxDev elements that start every minElems positions, so
     * elements move only locally. Example with size 10, maxDev 4, minElems 2: windows [0,4), [2,6)
     * and [4,8) are shuffled. The loop then stops at i = 6 because 6 + 4 is not less than 10, and
     * the tail [6,10) is shuffled because 6 < 9. A zero minElems would never advance i, so it is
     * rejected up front.
     */
    public static <T> void shuffleInChunks(List<T> list, int maxDev, int minElems, Random rnd) {
        int i = 0;
        checkArgument(minElems > 0, "minElems should be > 0");
        checkArgument(maxDev <= list.size(), "maxDev should be <= list.size()");

        do {
            shuffle(list.subList(i, i + maxDev), rnd);
            i += minElems;
        } while (i + maxDev < list.size());

        if (i < list.size() - 1)
            shuffle(list.subList(i, list.size()), rnd);
    }

    /**
     * Throws AssertionError, which is an Error, so the catch (Exception) blocks used elsewhere in
     * the app will not swallow a bad argument.
     */
    private static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new AssertionError(errorMessage);
        }
    }

    /**
     * Removes entries whose referent has been collected. The i-- after a removal makes the element
     * that shifted into slot i get checked next, so runs of cleared references are all removed.
     */
    public static <T> void removeClearedReferences(List<WeakReference<T>> list) {
        for (int i = 0; i < list.size(); i++) {
            WeakReference<T> r = list.get(i);
            if (r.get() == null) {
                list.remove(i);
                i--;
            }
        }
    }

    /**
     * Disabling the content root does not disable its children, so FLAG_NOT_TOUCHABLE is also set
     * to make the whole window ignore touches. Passing true clears that flag again. A null
     * activity is a no-op.
     */
    public static void setContentEnabled(Activity activity, boolean enable) {
        if (activity == null)
            return;

        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null)
            contentView.setEnabled(enable);

        if (!enable)
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        else
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
    }

    public static boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * A null context, or a portrait, square or undefined orientation, gives false.
     */
    public static boolean isLandscape(Context context) {
        if (context != null) {
            int orientation = context.getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return false;
    }

    /**
     * Applies the stored language only when that code is set and a matching record is found in the
     * database items. On API 17 and later, that record's playable flag decides right-to-left
     * layout. Before API 17 only the locale field is set and direction is left alone. Updating the
     * resources and then calling onConfigurationChanged lets the activity refresh with the new
     * locale.
     */
    public static void applyLocale(Activity activity) {
        String langCode = AppGlobal.getInstance().preferences.getLangCode();
        WordInfo config = ((WordInfo.WordLookup) null).findByWord(AppGlobal.getInstance().databaseHelper.items, langCode);


        if (langCode != null && config != null) {
            // Lowercasing with a fixed locale keeps the result independent of the device's own
            // case rules.
            langCode = langCode.toLowerCase(Locale.US);
            Resources resources = activity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();

            Locale locale = parseLocale(normalizeLocaleCode(langCode));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale);
                boolean newRtlMode = config.playable;

                // On exactly API 17, the configuration keeps the chosen locale, but the layout is
                // forced to left-to-right and the direction is taken from English.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    newRtlMode = false;
                    locale = parseLocale("en");
                }

                applyLayoutDirection(activity, conf, locale, newRtlMode);
            } else {
                conf.locale = locale;
            }

            resources.updateConfiguration(conf, dm);
            activity.onConfigurationChanged(conf);
        }
    }

    /**
     * Sets the direction in two places: on the decor view, which isActivityRtl reads, and on the
     * configuration from the locale, which isViewRtl reads after updateConfiguration.
     */
    @TargetApi(17)
    private static void applyLayoutDirection(Activity activity, Configuration conf, Locale locale, boolean rtl) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        conf.setLayoutDirection(locale);
    }

    /**
     * Expands three short app codes to language_COUNTRY form: "zh" becomes "zh_CN", "tw" becomes
     * "zh_TW" and "br" becomes "pt_BR". Any other code, and null, is returned unchanged.
     */
    private static String normalizeLocaleCode(String langCode) {
        if (langCode == null)
            return null;

        if (langCode.equals("zh")) {
            langCode = "zh_CN";
        } else if (langCode.equals("tw")) {
            langCode = "zh_TW";
        } else if (langCode.equals("br")) {
            langCode = "pt_BR";
        }
        return langCode;
    }

    /**
     * Expects either "ll" or "ll_CC". Two characters give a language-only Locale. Longer codes
     * take characters 0–1 as the language and 3–4 as the country, skipping the separator at index
     * 2, so "zh_TW" becomes Locale("zh", "TW"). Codes of length 3 or 4 make substring(3, 5) throw
     * StringIndexOutOfBoundsException, and anything past index 4 is ignored.
     */
    private static Locale parseLocale(String langCode) {
        if (langCode.length() < 2)
            return null;

        String language;
        String country;

        if (langCode.length() == 2) {
            return new Locale(langCode);
        } else {
            language = langCode.substring(0, 2);
            country = langCode.substring(3, 5);
            return new Locale(language, country);
        }
    }

    /**
     * Maps back toward the short app codes: "pt_BR" becomes "br", "zh_TW" becomes "tw", and any
     * other code is cut to its first two characters in lower case ("zh_CN" gives "zh", "EN" gives
     * "en"). The checks are case-sensitive, so "pt_br" gives "pt". Null or codes shorter than 2
     * characters give null.
     */
    public static String toShortLanguageCode(String langCode) {
        if (langCode == null || langCode.length() < 2)
            return null;

        if (langCode.equals("pt_BR")) {
            langCode = "br";
        }
        if (langCode.equals("zh_TW")) {
            langCode = "tw";
        }
        return langCode.substring(0, 2).toLowerCase(Locale.US);
    }

    /**
     * "uk" passes through normalizeLocaleCode unchanged, so lowercasing follows Ukrainian rules.
     */
    public static String toLowerCaseUk(String str) {
        return str.toLowerCase(new Locale(normalizeLocaleCode("uk")));
    }

    /**
     * Builds a throwaway Resources that shares the app's assets and the display metrics but uses a
     * Ukrainian locale, so the Ukrainian variant of a string is read whatever the app's current
     * language. Any failure, such as an id with no string or a null id being unboxed, gives "".
     * The result is always lowercased with Ukrainian rules.
     */
    public static String getUkrainianString(Context context, Integer id) {
        String ukr;
        try {
            Resources resources;
            DisplayMetrics dm = new DisplayMetrics();
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            // This changes a copy of the context's Configuration, so the context keeps its own
            // locale afterwards.
            conf.locale = new Locale("uk");
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            resources = new Resources(context.getAssets(), dm, conf);
            ukr = resources.getString(id);
        } catch (Exception ignored) {
            ukr = "";
        }

        return toLowerCaseUk(ukr);
    }

    public static String toLowerCaseForLocale(String str) {
        String langCode = AppGlobal.getInstance().preferences.getLangCode();
        // A null stored code falls back to "en", as in getCurrentLocale.
        return str.toLowerCase(new Locale(normalizeLocaleCode(langCode != null ? langCode : "en")));
    }

    public static Locale getCurrentLocale() {
        String langCode = AppGlobal.getInstance().preferences.getLangCode();
        langCode = normalizeLocaleCode(langCode != null ? langCode : "en");
        return new Locale(langCode);
    }

    public static Locale getUkrainianLocale() {
        return new Locale(normalizeLocaleCode("uk"));
    }

    /**
     * Free space in whole MiB; integer division drops any remainder. A null or empty path gives 0.
     * Before API 18 the int block count is cast to long before multiplying, because for example
     * 1,000,000 blocks of 4096 bytes (4,096,000,000) is larger than the int maximum.
     */
    public static long getAvailableSpaceMb(String path) {
        if (path == null || path.isEmpty())
            return 0;

        StatFs stat = new StatFs(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
        else
            return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
    }

    /**
     * Total capacity in MiB, worked out like getAvailableSpaceMb but from the total block count.
     * It is private and only the feedback report calls it.
     */
    private static long getTotalSpaceMb(String path) {
        if (path == null || path.isEmpty())
            return 0;

        StatFs stat = new StatFs(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024 * 1024);
        else
            return (long) stat.getBlockCount() * stat.getBlockSize() / (1024 * 1024);
    }

    /**
     * Returns the subfolder type under the app's external files directory and creates it if
     * needed. It also places a .nomedia marker there so media scanners skip its contents. The
     * result of mkdirs is not checked.
     */
    public static File getExternalDir(String type, Context context) {
        File dir = new File(context.getExternalFilesDir(null), type);
        dir.mkdirs();
        createNoMediaFile(dir.getPath());

        return dir;
    }

    /**
     * An IOException while creating the marker is ignored, which leaves the folder without it.
     */
    private static void createNoMediaFile(String path) {
        final File file = new File(path, ".nomedia");
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
    }

    /**
     * Returns the display size in pixels, or a 0×0 point when no window manager is available.
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();

        if (windowManager != null)
            windowManager.getDefaultDisplay().getSize(size);

        return size;
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks and does not close it. An empty stream
     * gives an empty array. An IOException gives null, so callers must check for it.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];

        try {
            int len;
            while ((len = inputStream.read(buf, 0, buf.length)) != -1)
                byteOutStream.write(buf, 0, len);
            byteOutStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return byteOutStream.toByteArray();
    }

    /**
     * Does nothing for a null or empty URL or a null context. Any failure to start the viewer is
     * ignored, including a missing handler or a non-activity context without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openUrl(String url, Context context) {
        if (url == null || url.isEmpty() || context == null)
            return;

        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * NFD splits an accented letter into its base letter and combining marks, and the pattern then
     * deletes those marks, so "é" becomes "e". Only marks in the Combining Diacritical Marks block
     * are removed, and letters that do not decompose, such as "ø", stay as they are. A null input
     * throws.
     */
    public static String removeAccents(String input) {
        String original = input;
        String nfdNormalizedString = Normalizer.normalize(original, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Acts only below API 18 when force is true. Otherwise the layer type is left as it is and is
     * never reset to hardware.
     */
    public static void setSoftwareLayer(View v, boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && force)
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Lays color2 over an opaque color1 using color2's alpha as the mix ratio. Alpha 255 gives
     * color2's RGB and alpha 0 gives color1's. Alpha 51 (ratio 0.2) with red 100 over red 200
     * gives about 180. color1's alpha is ignored, channels are truncated toward zero, and the
     * result is always fully opaque.
     */
    public static int blendColors(int color1, int color2) {
        final float ratio = ((float) Color.alpha(color2)) / 255;
        final float inverseRatio = 1 - ratio;
        final float r = Color.red(color2) * ratio + Color.red(color1) * inverseRatio;
        final float g = Color.green(color2) * ratio + Color.green(color1) * inverseRatio;
        final float b = Color.blue(color2) * ratio + Color.blue(color1) * inverseRatio;
        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    /**
     * Keeps only the size bits of screenLayout: small, normal, large, xlarge, or 0 when the size
     * is undefined.
     */
    public static int getScreenLayoutSize(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Large and extra large screens (7 inches and up) count as tablets.
     */
    public static boolean isTablet(Context context) {
        return getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * x and y are in the view's own coordinates, and extraSpace widens the hit area on every side.
     * Left and top edges count as inside, while right and bottom edges do not. With a width of 100
     * and extraSpace 10, x is inside from -10 up to, but not including, 110.
     */
    public static boolean isPointInsideView(View v, float x, float y, float extraSpace) {
        return x >= -extraSpace && y >= -extraSpace && x < v.getWidth() + extraSpace && y < v.getHeight() + extraSpace;
    }

    /**
     * API 23 added a theme argument. Passing null resolves the color without a theme, which
     * matches the older one-argument call.
     */
    @SuppressLint("NewApi")
    public static int getColorCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getResources().getColor(resId, null);
        else
            return context.getResources().getColor(resId);
    }

    @SuppressLint("NewApi")
    public static int getColorCompat(Resources resources, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return resources.getColor(resId, null);
        else
            return resources.getColor(resId);
    }

    /**
     * A null context gives null instead of throwing.
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawableCompat(Context context, int resId) {
        if (context == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getResources().getDrawable(resId, null);
        else
            return context.getResources().getDrawable(resId);
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawableCompat(Resources resources, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return resources.getDrawable(resId, null);
        else
            return resources.getDrawable(resId);
    }

    /**
     * Only write access is checked, but both read and write are requested, with request code 1.
     * False means a request has been launched and the answer will arrive in the activity's
     * onRequestPermissionsResult, not that access was denied.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean requestStoragePermission(final Activity activity) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return false;
        }
        return true;
    }

    /**
     * Returns true at once when account access is already granted. Otherwise it builds an
     * explanation dialog and returns false straight away. The request with code 2 is only made
     * from the dialog's dismiss listener, so it waits until the user closes the dialog.
     */
    public static boolean requestAccountsPermission(final FragmentActivity activity) {
        boolean result = true;
        final String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS};

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            MaterialDialogFragment dlg = MaterialDialogFragment.newInstance(activity, MaterialDialogFragment.Mode.first, activity.getString(R.string.tutorialNeedTitle), activity.getString(R.string.tutorialNeedAccount), -1);
            dlg.dismissListener = new MaterialDialogFragment.DismissListener() {
                @Override
                public void onDismissed() {
                    ActivityCompat.requestPermissions(activity, permissions, 2);
                }
            };
        }

        return result;
    }

    /**
     * Opens the listing for this package through the store scheme chosen by
     * AppModes.defaultLinkType. Any other link type does nothing. Only ActivityNotFoundException
     * is caught, and the web fallback runs only for the Play Store type.
     */
    public static void rateApp(Activity activity) {
        String packageName = activity.getApplicationContext().getPackageName();
        try {
            if (AppModes.defaultLinkType == AppModes.AppModeType.PLAY_STORE)
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("market://details?id=" + packageName)));
            else if (AppModes.defaultLinkType == AppModes.AppModeType.AMAZON_STORE)
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("amzn://apps/android?p=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            if (AppModes.defaultLinkType == AppModes.AppModeType.PLAY_STORE)
                LayoutUtils.openUrl("https://play.google.com/store/apps/details?id=com.example.ukrainian", activity);
        }
    }

    /**
     * The package id comes from R.string.packageNameFull, and the market intent is only sent when
     * that id is non-empty. Any exception falls back to the web URL. If getString itself throws,
     * appURL is still null and openUrl returns without doing anything.
     */
    public static void openPlayStore(Context context) {
        if (context == null)
            return;

        String appId = null;
        String appURL = null;

        try {
            appId = context.getString(R.string.packageNameFull);
            appURL = "https://play.google.com/store/apps/details?id=" + appId;

            if (!appId.isEmpty())
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appId)));

        } catch (Exception ignored) {
            openUrl(appURL, context);
        }
    }

    /**
     * Follows the same flow as openPlayStore, but with a fixed package id literal instead of a
     * resource.
     */
    public static void openPlayStoreDefault(Context context) {
        if (context == null)
            return;

        String appURL = null;
        try {
            appURL = "https://play.google.com/store/apps/details?id=" + "nothing.yet";
            if (!"nothing.yet".isEmpty())
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "nothing.yet")));
        } catch (Exception ignored) {
            openUrl(appURL, context);
        }
    }

    /**
     * True only when the package named by R.string.packageNameFull is installed and enabled. A
     * missing package throws NameNotFoundException, which is ignored and leaves false. getString
     * is outside the try, so a missing resource is not caught.
     */
    public static boolean isAppInstalled(Context context) {
        boolean result = false;
        if (context == null)
            return false;

        String appId = context.getString(R.string.packageNameFull);
        if (!appId.isEmpty())
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(appId, 0);
                if (info != null)
                    result = info.enabled;
            } catch (Exception ignored) {
            }

        return result;
    }

    /**
     * The same check as isAppInstalled, applied to a fixed package name literal.
     */
    public static boolean isPackageEnabledDefault(Context context) {
        boolean result = false;

        if (context == null)
            return false;

        String packageName = "nothing.yet";
        if (!packageName.isEmpty())
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (info != null)
                    result = info.enabled;
            } catch (Exception ignored) {
            }

        return result;
    }

    /**
     * Skips activities that are finishing. If the view intent fails, it tries again through
     * openUrl with the same URL, which ignores a second failure.
     */
    public static void openDeveloperPage(Activity activity) {
        if (activity.isFinishing())
            return;
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        } catch (Exception ignored) {
            LayoutUtils.openUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", activity);
        }
    }

    /**
     * A BitmapDrawable that already has a bitmap returns its own backing bitmap. Any other
     * drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size. That size falls back to
     * 1×1 when either dimension is 0 or less, as with a ColorDrawable, which reports -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;

        // Treat a BitmapDrawable as a special case
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        // Create a Bitmap of the appropriate size to draw into
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        // Draw the Drawable into the Bitmap
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay changed after this method
        // returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * On API 24 and later, FROM_HTML_MODE_LEGACY gives the same parsing as the older one-argument
     * call.
     */
    public static Spanned fromHtmlCompat(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(html);
    }

    /**
     * Builds a one-entry list of ticket fields holding a plain-text report on the app, game
     * progress, user settings and device. Each format argument must match its placeholder in order
     * and type: %d needs an int or long and %b a boolean, and a mismatch throws
     * IllegalFormatConversionException when the report is built. Locale.US keeps the numbers in
     * ASCII digits. App RAM comes from the Runtime heap in KB, device RAM from ActivityManager in
     * MB, and storage from the system root partition.
     */
    public static List<CustomField> buildFeedbackFields(Context context) {
        // Create fields
        Pair<Integer, Integer> memoryInfo = getMemoryInfoPair(context);

        String description = String.format(Locale.US,
                "#Application\n" +
                        "-Identifier: %s\n" +
                        "-Version: %s\n" +
                        "-RAM: free %dKB, total %dKB\n\n" +

                        "#Games\n" +
                        "-Current Level: %s\n" +
                        "-Unlocked Level: %s\n" +
                        "-Flowers: [%d, %d, %d]\n\n" +

                        "#User\n" +
                        "-Native Language: %s\n" +
                        "-FB Like: %b\n" +
                        "-Sound: %b\n" +
                        "-Notifications: %b\n" +
                        "-Logged in: %s\n" +
                        "-Premium purchased: %b\n" +
                        "-Remove Ads purchased: %b\n\n" +

                        "#Device\n" +
                        "-OS: android %s \n" +
                        "-SDK: %d\n" +
                        "-Locale: %s\n" +
                        "-Manufacturer: %s\n" +
                        "-Model: %s (%s)\n" +
                        "-RAM: free %dMB, total %dMB\n" +
                        "-Storage: free %dMB, total %dMB",
                context.getPackageName(),
                AppGlobal.getInstance().versionName,
                Runtime.getRuntime().freeMemory() / 1024,
                Runtime.getRuntime().totalMemory() / 1024,
                getLevelName(AppGlobal.getInstance().preferences.getDifficulty()),
                getLevelName(getFirstLockedLevel()),
                AppGlobal.getInstance().levelStats.getTierCount(1),
                AppGlobal.getInstance().levelStats.getTierCount(2),
                AppGlobal.getInstance().levelStats.getTierCount(3),
                AppGlobal.getInstance().preferences.getLangCode(),
                AppGlobal.getInstance().preferences.isFbLiked(),
                AppGlobal.getInstance().preferences.isSoundOn(),
                !AppGlobal.getInstance().preferences.isNotificationOptout(),
                (AppGlobal.getInstance().achievementSync.mode + " [" + AppGlobal.getInstance().preferences.isHintSystemShown() + "] "),
                AppGlobal.getInstance().pushHelper.unlockState == BillingManager.UnlockState.third,
                AppGlobal.getInstance().pushHelper.adsState == BillingManager.AdsState.third,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                getSystemLocaleString(),
                Build.MANUFACTURER,
                Build.MODEL, Build.PRODUCT,
                memoryInfo.first,
                memoryInfo.second,
                getAvailableSpaceMb(Environment.getRootDirectory().getAbsolutePath()),
                getTotalSpaceMb(Environment.getRootDirectory().getAbsolutePath())
        );

        // The whole report goes into the text of a single custom field.
        List<CustomField> customData = new ArrayList<>();
        customData.add(new CustomField(31125749L, description));
        return customData;
    }

    /**
     * Divides byte counts by 0x100000 (1,048,576) to get MiB, so 3,221,225,472 bytes become 3072.
     * totalMem only exists from API 16, so older devices report -1 for the total.
     */
    private static Pair<Integer, Integer> getMemoryInfoPair(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        int availableMb = (int) Math.round(mi.availMem / 0x100000L);
        int totalMb = android.os.Build.VERSION.SDK_INT >= 16 ? (int) Math.round(mi.totalMem / 0x100000L) : -1;

        return new Pair<>(availableMb, totalMb);
    }

    /**
     * Uses the first entry of the system locale list on API 24 and later. toString gives a form
     * such as "en_US".
     */
    private static String getSystemLocaleString() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        else
            locale = Resources.getSystem().getConfiguration().locale;

        return locale.toString();
    }

    /**
     * Starts at 1 and moves up while the next level is unlocked, stopping at 3. If level 2 is
     * unlocked but level 3 is not, it returns 2. With no cached result it returns 1.
     */
    private static int getFirstLockedLevel() {
        int level = 1;
        MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();

        // highest level whose successor is still locked
        if (result != null)
            for (; level < 3; level++) {
                if (!result.isLevelUnlocked(level + 1))
                    break;
            }

        return level;
    }

    /**
     * Uses the same database lookup as applyLocale, but with the fixed code "uk".
     */
    public static WordInfo getUkrainianConfig() {
        return ((WordInfo.WordLookup) null).findByWord(AppGlobal.getInstance().databaseHelper.items, "uk");
    }

    /**
     * Multiplies by the display density without rounding, so 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the direction from the resource configuration, which applyLayoutDirection sets through
     * conf.setLayoutDirection. Before API 17 it always returns false.
     */
    public static boolean isViewRtl(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return view.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        return false;
    }

    /**
     * Reads the direction from the decor view, which applyLayoutDirection sets directly. Before
     * API 17 it always returns false.
     */
    public static boolean isActivityRtl(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        return false;
    }

    /**
     * Replaces the transition only in right-to-left layouts and leaves the default in
     * left-to-right ones. overridePendingTransition must follow startActivity to take effect.
     */
    public static void applyForwardTransition(Activity activity) {
        if (isActivityRtl(activity))
            activity.overridePendingTransition(R.anim.slide_in_from_right_orig, R.anim.slide_out_to_left_orig);
    }

    /**
     * The mirror of applyForwardTransition, for going back or finishing in right-to-left layouts.
     */
    public static void applyBackTransition(Activity activity) {
        if (isActivityRtl(activity))
            activity.overridePendingTransition(R.anim.slide_in_from_left_orig, R.anim.slide_out_to_right_orig);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. The delay is 0 when not delayed, 1000 ms when delayed, and
     * 1500 ms when delayed with repeat. The activity is held by the Runnable until it runs.
     */
    public static void showAfterDelay(final Activity activity, final TutorialManager.Screen screenId, final TutorialManager.TutorialListener listener, boolean delayed, boolean repeat) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AppGlobal.getInstance().tutorialManager.show(activity, screenId, listener);
            }
        }, delayed ? 500 * (repeat ? 3 : 2) : 0);
    }

    /**
     * Never repeats, so the delay is either 0 or 1000 ms.
     */
    public static void showWithDefaultDelay(Activity activity, TutorialManager.Screen screenId, TutorialManager.TutorialListener listener, boolean delayed) {
        showAfterDelay(activity, screenId, listener, delayed, false);
    }

    /**
     * Reads the whitespace-separated tokens of the asset and sorts them longest first. The sort is
     * stable, so words of the same length keep their file order. Any exception returns whatever
     * was collected so far, unsorted, or an empty list.
     */
    public static ArrayList<String> loadSlangWords(Context context) {
        ArrayList<String> slangWords = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager != null) {
                final InputStream inputStream = assetManager.open("slangs.txt");
                if (inputStream != null) {
                    Scanner scanner = new Scanner(inputStream);

                    while (scanner.hasNext())
                        slangWords.add(scanner.next().trim());

                    scanner.close();
                    inputStream.close();
                }
            }

            Collections.sort(slangWords, new Comparator<String>() {
                public int compare(String lhs, String rhs) {
                    if (lhs.length() == rhs.length())
                        return 0;
                    if (lhs.length() > rhs.length())
                        return -1;
                    return 1;
                }
            });

        } catch (Exception ignored) {
        }

        return slangWords;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. Together with
     * MULTIPLE_TASK, a new task is created each time. Any failure, including a null url, is
     * ignored.
     */
    public static void openUrlInNewTask(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(i);

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the request from the stored ads type. "pa" gives a plain request. "npa" adds AdMob
     * network extras with npa set to "1", which asks for non-personalized ads. Any other value
     * returns null, so callers must handle null. A null type makes the switch throw
     * NullPointerException.
     */
    public static AdRequest getAdRequest() {
        AdRequest.Builder builderRequest;
        AdRequest finalRequest = null;
        switch (AppGlobal.getInstance().preferences.getAdsType()) {
            case "pa": {
                builderRequest = new AdRequest.Builder();
                finalRequest = builderRequest.build();
                break;
            }
            case "npa": {
                // request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                builderRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras);

                finalRequest = builderRequest.build();
                break;
            }
        }

        return finalRequest;
    }

    /**
     * Uses the app deep link when the social app's package is installed and enabled, and the web
     * page otherwise. A missing package throws NameNotFoundException and also leads to the web
     * page. The getPackageInfo result is discarded; that call is only there to throw.
     */
    private static String getFacebookUrl(Context context) {
        String facebookUrl;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            boolean enabled = appInfo.enabled;

            if (enabled)
                facebookUrl = "fb://page/PAGE_ID";
            else
                facebookUrl = "https://www.facebook.com/ExampleLanguageApp";
        } catch (Exception ignored) {
            facebookUrl = "https://www.facebook.com/ExampleLanguageApp";
        }

        return facebookUrl;
    }

    /**
     * Any failure to resolve or start the page is ignored.
     */
    public static void openFacebookPage(Context context) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getFacebookUrl(context)));
            context.startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps levels 1–3 to array indexes 0–2 and returns -1 for anything else, which callers must
     * check before indexing.
     */
    public static int levelToIndex(int levelNumber) {
        int index;
        switch (levelNumber) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * Replaces the field of mask bits at offset in init with the low bits of val. For example,
     * init 0xFF, offset 4, mask 0xF and val 3: 0xFF & ~0xF0 gives 0x0F, then OR with 3 << 4 gives
     * 0x3F (63). Bits of val outside the mask are dropped, so val 0x13 also writes 3.
     */
    public static int setBits(int init, int offset, int mask, int val) {
        int tmp;
        tmp = init & ~(mask << offset);
        tmp |= (val & mask) << offset;
        return tmp;
    }

    /**
     * Gives the report label for levels 1–3 and the empty string for any other value.
     */
    private static String getLevelName(int level) {
        String name = "";
        switch (level) {
            case 1:
                name = "Beginner";
                break;
            case 2:
                name = "Intermediate";
                break;
            case 3:
                name = "Advanced";
                break;
        }
        return name;
    }

    /**
     * True while the activity can still show dialogs and fragments: it is neither finishing nor,
     * from API 17 on, destroyed.
     */
    @SuppressLint("NewApi")
    public static boolean isActivityAlive(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }
}
