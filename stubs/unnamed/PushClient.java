/*
 * Stand-in for the push SDK's handler type, under the name PushNotificationHandler uses
 * (PushClient.NotificationOpenedHandler): the app's handler is told of each notification the user
 * opens. No push server is reachable here, so only a test calls it.
 */
package unnamed;

public final class PushClient {
    private PushClient() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(NotificationOpenResult result);
    }
}
