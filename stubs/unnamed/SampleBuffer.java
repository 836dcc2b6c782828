/*
 * Stand-in for the media player library's DecoderInputBuffer (named SampleBuffer by
 * BaseRenderer): where a SampleStream puts a sample it reads, with its time, or the mark that the
 * stream has ended.
 */
package unnamed;

public final class SampleBuffer {
    public long timeUs;
    public boolean endOfStream;
    public byte[] data;

    public SampleBuffer() {
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }
}
