/*
 * Stand-in for the Google Analytics SDK's HitBuilders under its short name aqh, as GameLSActivity
 * calls it: new aqh.a().a(category).b(action).c(label).a() builds an event hit.
 */
package unnamed;

import java.util.Map;

public final class aqh {
    private aqh() {
    }

    /** HitBuilders.EventBuilder under its short names. */
    public static final class a extends AnalyticsHit.EventBuilder {
        public a() {
        }

        /** setCategory. */
        public a a(String category) {
            setCategory(category);
            return this;
        }

        /** setAction. */
        public a b(String action) {
            setAction(action);
            return this;
        }

        /** setLabel. */
        public a c(String label) {
            setLabel(label);
            return this;
        }

        /** build. */
        public Map<String, String> a() {
            return build();
        }
    }
}
