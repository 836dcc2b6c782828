/*
 * Stand-in for the Google Analytics SDK's ExceptionParser, under the name StackTraceUtils uses:
 * turns a thread name and a throwable into the description of an exception hit.
 */
package unnamed;

public interface ExceptionDescriber {
    String getDescription(String threadName, Throwable exception);
}
