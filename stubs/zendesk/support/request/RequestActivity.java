/*
 * Stand-in for Zendesk Support's RequestActivity, as SupportHelper uses it: only its builder, which
 * makes the request settings (subject and custom fields) that the help centre is opened with.
 */
package zendesk.support.request;

import java.util.List;

import zendesk.support.CustomField;
import zendesk.support.UiConfig;

public final class RequestActivity {
    private RequestActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private List<CustomField> customFields;
        private String subject;

        Builder() {
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public UiConfig config() {
            return new UiConfig(subject, customFields);
        }
    }
}
