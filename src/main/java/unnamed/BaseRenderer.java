/*
 * Base for a renderer that follows the states disabled (0), enabled (1) and started (2), and holds
 * the stream it reads samples from. Each final lifecycle method checks the current state, updates
 * the fields, then calls the matching protected hook that subclasses override. readSource and
 * skipSource convert between the stream's own timestamps and renderer time by adding or
 * subtracting the offset given with the stream. They also track whether the end of the stream has
 * been read.
 */
package unnamed;

public abstract class BaseRenderer implements Renderer, RendererCapabilities {

  private final int trackType;

  protected RendererConfiguration rendererConfiguration;
  protected int index;
  // 0: disabled, 1: enabled, 2: started.
  protected int state;
  protected SampleStream sampleStream;
  protected TrackFormat[] streamFormats;
  /**
   * True once an end-of-stream buffer has been read from the current stream.
   */
  protected boolean readingEnded;
  /**
   * Set by the caller to say no stream will follow the current one; while it is set, replaceStream
   * fails its check.
   */
  protected boolean currentStreamFinal;

  /**
   * Added to times read from the stream to turn them into renderer time.
   */
  private long streamOffsetUs;

  public BaseRenderer(int trackType) {
    this.trackType = trackType;
    // Starts true, so a renderer without a stream reports that it has read to the end.
    this.readingEnded = true;
  }

  @Override
  public final int getTrackType() {
    return trackType;
  }

  @Override
  public final void setIndex(int index) {
    this.index = index;
  }

  @Override
  public final int getState() {
    return state;
  }

  @Override
  public final void enable(
      RendererConfiguration configuration,
      TrackFormat[] formats,
      SampleStream stream,
      long positionUs,
      boolean joining,
      long offsetUs)
      throws PlaybackException {
    // Allowed only from disabled. The hooks then run in order: onEnabled, onStreamChanged (through
    // replaceStream), onPositionReset.
    Checks.checkState(state == 0);
    this.rendererConfiguration = configuration;
    state = 1;
    onEnabled(joining);
    replaceStream(formats, stream, offsetUs);
    onPositionReset(positionUs, joining);
  }

  @Override
  public final void start() {
    Checks.checkState(state == 1);
    state = 2;
    onStarted();
  }

  @Override
  public final void replaceStream(TrackFormat[] formats, SampleStream stream, long offsetUs)
      {
    // Fails once the current stream is marked final; resetPosition or disable clears that mark.
    Checks.checkState(!currentStreamFinal);
    this.sampleStream = stream;
    // A new stream has not been read yet, so the end flag is cleared.
    this.readingEnded = false;
    this.streamFormats = formats;
    this.streamOffsetUs = offsetUs;
    onStreamChanged(formats, offsetUs);
  }

  @Override
  public final SampleStream getStream() {
    return sampleStream;
  }

  @Override
  public final boolean hasReadStreamToEnd() {
    return readingEnded;
  }

  @Override
  public final void setCurrentStreamFinal() {
    currentStreamFinal = true;
  }

  @Override
  public final boolean isCurrentStreamFinal() {
    return currentStreamFinal;
  }

  @Override
  public final void resetPosition(long positionUs) throws PlaybackException {
    // A position reset reopens reading, so both end markers are cleared before the hook runs.
    currentStreamFinal = false;
    readingEnded = false;
    onPositionReset(positionUs, /* joining= */ false);
  }

  @Override
  public final void stop() {
    // stop returns to enabled. disable accepts only state 1, so a started renderer must be stopped
    // first.
    Checks.checkState(state == 2);
    state = 1;
    onStopped();
  }

  @Override
  public final void disable() {
    Checks.checkState(state == 1);
    state = 0;
    // Drops the stream and formats; readingEnded keeps its value.
    sampleStream = null;
    streamFormats = null;
    currentStreamFinal = false;
    onReset();
  }

  @Override
  public void handleMessage(int what, Object object) throws PlaybackException {}

  protected void onEnabled(boolean joining) {}

  protected void onStarted() {}

  protected void onStopped() {}

  protected void onReset() {}

  protected void onPositionReset(long positionUs, boolean joining) throws PlaybackException {}

  protected void onStreamChanged(TrackFormat[] formats, long offsetUs) {}

  protected final int readSource(FormatHolder formatHolder, SampleBuffer buffer, boolean formatRequired) {
    int result = sampleStream.readData(formatHolder, buffer, formatRequired);
    // -4: a buffer was read, -5: a format was read, -3: nothing was read.
    if (result == -4) {
      if (buffer.isEndOfStream()) {
        readingEnded = true;
        // At the end of a stream that is not final, -3 (nothing read) is returned, so end of
        // stream is only passed on when no further stream will follow.
        return currentStreamFinal ? -4 : -3;
      }
      // Example: a sample at 2,000,000 µs in a stream with offset 10,000,000 µs comes out at
      // 12,000,000 µs.
      buffer.timeUs += streamOffsetUs;
    } else if (result == -5) {
      TrackFormat format = formatHolder.format;
      // A subsample offset of Long.MAX_VALUE is kept as it is rather than shifted.
      if (format.subsampleOffsetUs != Long.MAX_VALUE) {
        formatHolder.format = format.withSubsampleOffsetUs(format.subsampleOffsetUs + streamOffsetUs);
      }
    }
    return result;
  }

  protected final int skipSource(long positionUs) {
    // Converts back to stream time. For example, position 12,000,000 µs with offset 10,000,000 µs
    // skips to 2,000,000 µs.
    return sampleStream.skipData(positionUs - streamOffsetUs);
  }

  protected static boolean isDrmSessionAvailable(DrmSessionManager<?> sessionAcquirer,
      DrmInitData session) {
    // No DRM init data means no session is needed. Init data without a session manager means none
    // can be obtained; otherwise the manager decides.
    if (session == null) {
      return true;
    } else if (sessionAcquirer == null) {
      return false;
    } else {
      return sessionAcquirer.canAcquireSession();
    }
  }

  @Override
  public final RendererCapabilities getClockSource() {
    return this;
  }

  @Override
  public MediaClock getMediaClock() {
    // Null means this renderer supplies no clock, so DefaultMediaClock.onRendererEnabled leaves it
    // out.
    return null;
  }

  @Override
  public int getCapabilities() {
    return 0;
  }
}
