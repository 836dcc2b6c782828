/*
 * Stand-in for the push SDK's entry class under its short name ezz, as FELApplication calls it:
 * ezz.b(context) gives an init builder (ezz.a), ezz.k.c is the in-focus display option,
 * ezz.c().h is a settings flag, and ezz.a(builder) starts the SDK. There is no push server here, so
 * no notification ever arrives; the builder given to ezz.a is kept (initBuilder) and logged, so a
 * run can show the settings and a test can hand an opened notification to its handler (field b).
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class ezz {
    private static final String TAG = "PushStandIn";
    private static final Settings settings = new Settings();

    /** The builder the app started the SDK with, null before ezz.a(builder). */
    public static a initBuilder;

    private ezz() {
    }

    /** Starts building the SDK's setup for this context. */
    public static a b(Context context) {
        return new a(context);
    }

    /** The SDK's settings. */
    public static Settings c() {
        return settings;
    }

    /** Starts the SDK with the builder's settings. */
    public static void a(a builder) {
        initBuilder = builder;
        Log.i(TAG, "started: inFocusDisplay=" + builder.i + " unsubscribeWhenDisabled=" + builder.f
            + " openedHandler=" + (builder.b == null ? null : builder.b.getClass().getName()));
    }

    /** The init builder. */
    public static final class a {
        public final Context context;
        /** Receives the notifications the user opens. */
        public PushClient.NotificationOpenedHandler b;
        /** Unsubscribe when notifications are disabled. */
        public boolean f;
        /** How a notification that arrives while the app is in focus is shown (see k). */
        public int i;

        a(Context context) {
            this.context = context;
        }
    }

    /** In-focus display options. */
    public static final class k {
        /** Shown as a notification. */
        public static final int c = 2;

        private k() {
        }
    }

    public static final class Settings {
        /** Whether in-focus display still follows the older alert flag. */
        public boolean h = true;

        Settings() {
        }
    }
}
