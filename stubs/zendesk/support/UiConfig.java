/*
 * Stand-in for Zendesk Support's UiConfig: the settings a support screen is opened with. Here it
 * is the request settings that RequestActivity.builder() makes (subject and custom fields).
 */
package zendesk.support;

import java.util.List;

public class UiConfig {
    public final String requestSubject;
    public final List<CustomField> customFields;

    public UiConfig(String requestSubject, List<CustomField> customFields) {
        this.requestSubject = requestSubject;
        this.customFields = customFields;
    }
}
