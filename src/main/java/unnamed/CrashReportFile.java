/*
 * Wraps a single crash report file as a Report. The identifier and name come from the file name,
 * and the one-element file array and the metadata are fixed at construction. remove logs a debug
 * line and then deletes the file. When the file is empty at construction, the entries of
 * ReportDefaults.DEFAULT_METADATA are put over the caller's metadata, so a default wins on a
 * shared key.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class CrashReportFile implements Report {
    private final File reportFile;
    private final File[] reportFiles;
    private final Map<String, String> customMetadata;

    public CrashReportFile(File reportFile) {
        this(reportFile, Collections.emptyMap());
    }

    public CrashReportFile(File reportFile, Map<String, String> customMetadata) {
        this.reportFile = reportFile;
        this.reportFiles = new File[]{reportFile};
        // Copied first, so the defaults added below never touch the caller's map;
        // getCustomMetadata hands out only a read-only view.
        this.customMetadata = new HashMap<>(customMetadata);
        if (this.reportFile.length() == 0) {
            this.customMetadata.putAll(ReportDefaults.DEFAULT_METADATA);
        }
    }

    @Override
    public final File getFile() {
        return this.reportFile;
    }

    @Override
    public final File[] getFiles() {
        return this.reportFiles;
    }

    @Override
    public final String getIdentifier() {
        return this.reportFile.getName();
    }

    @Override
    public final String getName() {
        String filename = this.reportFile.getName();
        // Cuts the file name at the last character 46; a name without that character makes
        // lastIndexOf return -1, and substring then throws.
        return filename.substring(0, filename.lastIndexOf(46));
    }

    @Override
    public final Map<String, String> getCustomMetadata() {
        return Collections.unmodifiableMap(this.customMetadata);
    }

    @Override
    public final void remove() {
        CrashLogger logger = Fabric.getLogger();
        logger.debug("CrashlyticsCore", "Removing report at " + this.reportFile.getPath());
        this.reportFile.delete();
    }

    @Override
    public final int getType() {
        return Type.DEFAULT;
    }
}
