/*
 * Stand-in for the crash-report library's Report, as CrashReportFile implements it: a report kept
 * in one or more files, with an identifier, a name, custom metadata and a type.
 */
package unnamed;

import java.io.File;
import java.util.Map;

public interface Report {
    File getFile();

    File[] getFiles();

    String getIdentifier();

    String getName();

    Map<String, String> getCustomMetadata();

    void remove();

    int getType();

    /** Report types. */
    final class Type {
        public static final int DEFAULT = 0;

        private Type() {
        }
    }
}
