/*
 * Stand-in for Zendesk Support's CreateRequest: a support ticket to send (subject, text, custom
 * fields).
 */
package zendesk.support;

import java.util.List;

/**
 * Holds only a ticket's subject, description and custom fields; toString lists them for Support's
 * log of each request.
 */
public final class CreateRequest {
    private String subject;
    private String description;
    private List<CustomField> customFields;

    public CreateRequest() {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    @Override
    public String toString() {
        return "subject=" + subject + "\ndescription=" + description + "\ncustomFields=" + customFields;
    }
}
