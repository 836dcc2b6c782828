/*
 * Stand-in for the crash-report library's report file reader interface (named Reader by
 * ReportFileReader): reads a report file's text.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

public interface Reader {
    String read(File reportFile) throws FileNotFoundException;
}
