/*
 * Filters stack frames; ThrowableSnapshot applies it at each level of a cause chain.
 */
package unnamed;

interface StackTraceFilter {
    StackTraceElement[] filterStackTrace(StackTraceElement[] stackTraceElementArr);
}
