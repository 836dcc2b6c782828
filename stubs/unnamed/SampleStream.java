/*
 * Stand-in for the media player library's SampleStream, as BaseRenderer reads it. readData fills
 * the holder with a format (answers -5) or the buffer with a sample or the end mark (-4), or reads
 * nothing (-3); skipData skips to a time and tells how many samples it skipped.
 */
package unnamed;

public interface SampleStream {
    int RESULT_NOTHING_READ = -3;
    int RESULT_BUFFER_READ = -4;
    int RESULT_FORMAT_READ = -5;

    int readData(FormatHolder formatHolder, SampleBuffer buffer, boolean formatRequired);

    int skipData(long positionUs);
}
