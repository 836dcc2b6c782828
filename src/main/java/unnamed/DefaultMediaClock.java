/*
 * Supplies the playback position either from a standalone clock based on Clock.elapsedRealtime or
 * from a clock provided by one enabled renderer, and keeps the two aligned. onRendererEnabled
 * makes a renderer whose getMediaClock is non-null the clock source until onRendererDisabled
 * removes it. At most one such renderer may be enabled at a time. syncAndGetPositionUs copies the
 * renderer clock's position and parameters into the standalone clock. The position therefore
 * carries on smoothly when the standalone clock takes over again, and the listener hears of every
 * parameter change.
 */
package unnamed;

final class DefaultMediaClock implements MediaClock {

  public interface PlaybackParametersListener {
    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
  }

  private final StandaloneMediaClock standaloneClock;
  private final PlaybackParametersListener listener;

  /**
   * The renderer that owns rendererMediaClock; the two are always set and cleared together.
   */
  private Renderer rendererClock;
  private MediaClock rendererMediaClock;

  public DefaultMediaClock(PlaybackParametersListener listener, Clock clock) {
    this.listener = listener;
    standaloneClock = new StandaloneMediaClock(clock);
  }

  public void start() {
    if (!standaloneClock.started) {
      // Elapsed time is measured from this base. Calling start while already running keeps the
      // existing base.
      standaloneClock.baseElapsedMs = standaloneClock.clock.elapsedRealtime();
      standaloneClock.started = true;
    }
  }

  public void stop() {
    if (standaloneClock.started) {
      // Stores the position reached so far as the new base before the clock is marked stopped.
      standaloneClock.resetPosition(standaloneClock.getPositionUs());
      standaloneClock.started = false;
    }
  }

  public void resetPosition(long positionUs) {
    standaloneClock.resetPosition(positionUs);
  }

  public void onRendererEnabled(Renderer renderer) throws PlaybackException {
    MediaClock rendererMediaClock = renderer.getMediaClock();
    // A renderer without a clock, or the clock already in use, changes nothing. A second,
    // different renderer clock throws.
    if (rendererMediaClock != null && rendererMediaClock != this.rendererMediaClock) {
      if (this.rendererMediaClock != null) {
        throw PlaybackException.createForUnexpected(new IllegalStateException("Multiple renderer media clocks enabled."));
      }
      this.rendererMediaClock = rendererMediaClock;
      this.rendererClock = renderer;
      // The new renderer clock adopts the current parameters, then the standalone clock is aligned
      // to it.
      rendererMediaClock.setPlaybackParameters(standaloneClock.playbackParameters);
      syncClocks();
    }
  }

  public void onRendererDisabled(Renderer renderer) {
    // Disabling any other renderer leaves the clock source unchanged.
    if (renderer == rendererClock) {
      rendererMediaClock = null;
      rendererClock = null;
    }
  }

  public long syncAndGetPositionUs() {
    if (isUsingRendererClock()) {
      // Syncing keeps the standalone clock current, so switching back to it later continues from
      // the renderer's position.
      syncClocks();
      return rendererMediaClock.getPositionUs();
    } else {
      return standaloneClock.getPositionUs();
    }
  }

  @Override
  public long getPositionUs() {
    // Unlike syncAndGetPositionUs, this does not update the standalone clock.
    return isUsingRendererClock() ? rendererMediaClock.getPositionUs() : standaloneClock.getPositionUs();
  }

  @Override
  public PlaybackParameters setPlaybackParameters(PlaybackParameters playbackParameters) {
    if (rendererMediaClock != null) {
      // The renderer clock may adjust the requested parameters. Its returned value is what gets
      // stored, reported to the listener and returned.
      playbackParameters = rendererMediaClock.setPlaybackParameters(playbackParameters);
    }
    standaloneClock.setPlaybackParameters(playbackParameters);
    listener.onPlaybackParametersChanged(playbackParameters);
    return playbackParameters;
  }

  @Override
  public PlaybackParameters getPlaybackParameters() {
    return rendererMediaClock != null ? rendererMediaClock.getPlaybackParameters() : standaloneClock.playbackParameters;
  }

  private void syncClocks() {
    long rendererClockPositionUs = rendererMediaClock.getPositionUs();
    standaloneClock.resetPosition(rendererClockPositionUs);
    PlaybackParameters rendererClockPlaybackParameters = rendererMediaClock.getPlaybackParameters();
    // The listener is notified only when the renderer clock's parameters differ from the stored
    // ones.
    if (!rendererClockPlaybackParameters.equals(standaloneClock.playbackParameters)) {
      standaloneClock.setPlaybackParameters(rendererClockPlaybackParameters);
      listener.onPlaybackParametersChanged(rendererClockPlaybackParameters);
    }
  }

  private boolean isUsingRendererClock() {
    // The renderer clock is used while it has not ended and is either ready or still has stream data to read.
    return rendererClock != null
        && !rendererClock.isEnded()
        && (rendererClock.isReady() || !rendererClock.hasReadStreamToEnd());
  }
}
