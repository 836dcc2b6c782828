/*
 * Turns a throwable into a compact one-string description prefixed with "@" and the thread name.
 * It holds the exception text and at most eight frames, each cut at its last opening parenthesis.
 * A trailing "..." marks omitted frames, and the first cause follows in the same form.
 */
package unnamed;

public final class StackTraceUtils {
	public static final class StackTraceFormatter implements ExceptionDescriber {
        /**
         * Caps the frames printed for the exception and for its cause separately.
         */
        final static int MAX_DETAIL_COUNT = 8;
		public StackTraceFormatter() { }

        @Override
        public final String getDescription(String threadName,
                              Throwable exception) {
            StringBuilder sb =
            new StringBuilder(exception.toString());
            StackTraceElement stackTrace[] =
                exception.getStackTrace();

            int traceIndex = 0;

            // traceIndex is declared outside the loop so its final value can reveal whether frames
            // were cut off.
            for (traceIndex = 0;
                    traceIndex < stackTrace.length && traceIndex < MAX_DETAIL_COUNT;
                    traceIndex++) {
                String traceValue =
                    stackTrace[traceIndex].toString();
                sb.append("\nat ")
                    .append(stripArguments(traceValue));
            }
            // Example: with 20 frames the loop stops at 8, and since 8 < 20, "..." is appended;
            // exactly 8 frames adds nothing.
            if (traceIndex < stackTrace.length) {

                sb.append("...");
            }
            // Only the direct cause is printed; causes nested deeper are not followed.
            Throwable cause = exception.getCause();
            if (cause != null) {
                StackTraceElement stackTrace2[] = cause.getStackTrace();
                String exceptionStringValue = cause.toString();
                String messageValue = cause.getMessage();
                // Throwable.toString already contains a non-null message, so the message appears
                // twice here; a null message appends the text "null".
                sb.append("\nCause: ")
                    .append(exceptionStringValue)
                    .append(": ")
                    .append(messageValue);
                for (traceIndex = 0;
                        traceIndex < stackTrace2.length && traceIndex < MAX_DETAIL_COUNT;
                        traceIndex++) {
                    String traceValue2 =
                        stackTrace2[traceIndex].toString();
                    sb.append("\nat ")
                        .append(stripArguments(traceValue2));
                }
                if (traceIndex < stackTrace2.length) {
                    sb.append("...");
                }
            }
            // Result shape: "@main >> java.lang.IllegalStateException: x\nat com.a.B.run\nat ...".
            String threadValue = "@" + threadName;
            String exceptionValue =
                threadValue + " >> "
                    +
                    sb.toString();

            return exceptionValue;
        }

        /**
         * Drops everything from the last '(' on, so "com.a.B.run(B.java:42)" becomes "com.a.B.run"
         * and the file and line are lost.
         */
        private static String stripArguments(String traceElementString) {
            int openParenIndex =
                traceElementString.lastIndexOf((int) '(');
            String traceMethod =
                traceElementString.substring(0, openParenIndex);
            return traceMethod;
        }
	}
}
