/*
 * Reads a report file's whole contents as a string through a buffered stream. The stream is closed
 * in a finally block whether reading succeeds or throws.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class ReportFileReader implements Reader {
    ReportFileReader() {
    }

    @Override
    public final String read(File reportFile) throws FileNotFoundException {
        return readFileContents(reportFile.getPath());
    }

    private static String readFileContents(String reportPath) throws FileNotFoundException {
        BufferedInputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new BufferedInputStream(new FileInputStream(reportPath));
            return IoUtils.readString(byteArrayOutputStream);
        } finally {
            // The variable is still null if the FileInputStream constructor threw, so closeQuietly
            // receives null in that case.
            IoUtils.closeQuietly((Closeable) byteArrayOutputStream);
        }
    }
}
