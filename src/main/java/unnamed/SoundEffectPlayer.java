package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class SoundEffectPlayer {

    /**
     * volatile so release on another thread is seen by the background task.
     */
    volatile SoundPool soundPool = null;
    public LoadSoundTask loadTask = null;

    public SoundEffectPlayer() {

        // Always false in a new instance, since the field starts null.
        if (soundPool != null) {
            release();
        }

        // Sound pool creation
        // For API < 21 use the legacy constructor, otherwise the builder
        if(Build.VERSION.SDK_INT < 21) {
            // One stream only: starting a new sound stops the current one.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);

            final AudioAttributes attr = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build()
                ;

            builder.setAudioAttributes(attr);
            soundPool = builder.build();

        }
    }

    public final void release() {
        final SoundPool pool = soundPool;
        if (pool != null) {
            // After release the field is null; a running task keeps its own reference to the
            // released pool.
            synchronized (pool) {
                pool.release();
                soundPool = null;
            }
        }
    }

    /**
     * Used to provide values for fetching audio resources from local storage.
     * Simple structure that represents single request for audio loading.
     */
    public final class SoundHandle {

        final int soundId;
        final float volume;
        private final AudioManager audioManager;

        public SoundHandle(int soundId, AudioManager audioManager) {
            this.soundId = soundId;
            volume = 1f;
            this.audioManager = audioManager;
        }
    }

    /**
     * Background loader and player for a single sound. SoundPool playback
     * has completely asynchronous behaviour, so we need to have second stage for
     * unload sound from pool.
     */
    public final class LoadSoundTask extends BackgroundTask<SoundHandle, Integer, Integer> {

        private final WeakReference<SoundCallback> callbackRef;
        /**
         * Clearing this ends the play retry loop early.
         */
        public volatile boolean keepPlaying;
        private final Source source;

        public LoadSoundTask(SoundCallback context, Source source) {
            callbackRef = new WeakReference<>(context);
            this.source = source;
            keepPlaying = true;
        }

        @Override
        public final Integer doInBackground(SoundHandle... soundHandle) {
            if (soundHandle == null) {
                return null;
            }

            final SoundHandle handle = soundHandle[0];
            final SoundPool pool = soundPool;

            // Load sound
            Source.Entry entry;
            try {
                entry = source.getFileEntry(handle.soundId);
            } catch (IOException e) {
                // Source IO is broken
                throw new RuntimeException(e);
            }

            int loadId = pool.load(entry.fd, entry.offset, entry.length, 1);

            try {
                entry.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            publishProgress(new Integer[]{50});

            try {
                // Gives SoundPool time to finish the asynchronous load before the first play
                // attempt.
                Thread.sleep(500);
            } catch(InterruptedException exc) {
                // Do nothing
            }

            int streamId = 0;

            // Retry until playback starts, for at most 2 seconds
            for (int delay = 0; streamId == 0 && delay < 2000 && keepPlaying; delay += 30) {
                streamId = pool.play(loadId, 0.99f, 0.99f, 1, 0, handle.volume);
                try {
                    Thread.sleep(30);
                } catch(InterruptedException exc) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            publishProgress(new Integer[]{100});
            // Some cleanup
            pool.unload(loadId);

            return handle.soundId;
        }

        @Override
        public final void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        public final void onError(Exception e) {
            super.onError(e);
            if (callbackRef.get() != null) {
                callbackRef.get().onError(e);
            }
        }

        @Override
        public final void onPostExecute(Integer soundId) {
            super.onPostExecute(soundId);

            if (callbackRef.get() != null) {
                callbackRef.get();
                soundId.intValue();
            }
        }
    }

    public interface SoundCallback {
        Context getContext();

        void onError(Exception e);
    }
}
