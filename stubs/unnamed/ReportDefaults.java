/*
 * Stand-in for the crash-report library's defaults, as CrashReportFile reads them: the metadata
 * added to a report whose file is empty (a report written in the crash handler's hurry).
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ReportDefaults {
    public static final Map<String, String> DEFAULT_METADATA = Collections.singletonMap("empty-report", "true");

    private ReportDefaults() {
    }
}
