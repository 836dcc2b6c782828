/*
 * Stand-in for the crash-report library's Fabric entry class, as CrashReportFile and
 * ReportEncoder call it: getLogger() gives the library's logger.
 */
package unnamed;

public final class Fabric {
    private static final CrashLogger logger = new CrashLogger();

    private Fabric() {
    }

    public static CrashLogger getLogger() {
        return logger;
    }
}
