/*
 * Copies a throwable's class name, localized message and filtered stack trace. It then snapshots
 * the cause recursively with the same filter, so ReportEncoder gets a linked chain it can size and
 * write twice with the same results.
 */
package unnamed;

final class ThrowableSnapshot {
    public final ThrowableSnapshot cause;
    public final String className;
    public final String message;
    public final StackTraceElement[] stackTrace;

    public ThrowableSnapshot(Throwable throwable, StackTraceFilter stackTraceFilter) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = stackTraceFilter.filterStackTrace(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.cause = cause != null ? new ThrowableSnapshot(cause, stackTraceFilter) : null;
    }
}
