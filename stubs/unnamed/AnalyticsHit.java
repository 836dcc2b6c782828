/*
 * Stand-in for the Google Analytics SDK's HitBuilders, under the name the app's Analytics class
 * gives it: builders whose build() gives the hit's parameter map that AnalyticsTracker.send takes.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsHit {
    private AnalyticsHit() {
    }

    /** HitBuilders.EventBuilder. */
    public static class EventBuilder {
        /**
         * Only category, action and label can be set here; the SDK's EventBuilder also offers
         * setValue and the custom dimension and metric setters.
         */
        final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** HitBuilders.ExceptionBuilder. */
    public static final class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ExceptionBuilder() {
            params.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
