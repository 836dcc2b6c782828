/*
 * Stand-in for the push SDK's opened-notification result that PushNotificationHandler receives:
 * result.notification.payload carries the launch URL and the additional data (JSON) sent with the
 * notification.
 */
package unnamed;

import org.json.JSONObject;

public final class NotificationOpenResult {
    public final Notification notification;

    public NotificationOpenResult(String launchUrl, JSONObject additionalData) {
        this.notification = new Notification(new Payload(launchUrl, additionalData));
    }

    public static final class Notification {
        public final Payload payload;

        Notification(Payload payload) {
            this.payload = payload;
        }
    }

    public static final class Payload {
        public final String launchUrl;
        public final JSONObject additionalData;

        Payload(String launchUrl, JSONObject additionalData) {
            this.launchUrl = launchUrl;
            this.additionalData = additionalData;
        }
    }
}
