package unnamed;

import android.content.Context;

/**
 * Abstract class for storing audio playback strategy implementations.
 */
public abstract class SoundBackend {

    protected Context context;

    /**
     * Creates SoundBackend instance and stores {@code Application Context} inside.
     *
     * @param context {@code Context} whose application context is stored
     */
    SoundBackend(final Context context) {
        // Only the application context is kept so the backend does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Initializes the audio playback.
     */
    abstract void init();

    /**
     * Stops current audio playback. In subclasses may be used to prepare backend
     * for playback.
     */
    abstract void stop();

    /**
     * Releases the audio playback resources.
     */
    abstract void release();

    /**
     * Prepares audio playback; playback starts once prepared.
     *
     * @param inputSource Source to use for playback
     * @param resId       Audio resource id
     */
    abstract void load(Source inputSource, int resId);

    /**
     * Prepares and starts playback immediately.
     *
     * @param inputSource Source to use for playback
     * @param resId       Audio resource id
     */
    abstract void loadAndPlay(Source inputSource, int resId);


    /**
     * Returns if this backend can play sounds slowly; the games show their slow-play button only then.
     *
     * @return whether slow play is supported
     */
    public abstract boolean isSlowPlaySupported();
}
