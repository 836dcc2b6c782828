/*
 * Handles a tap on a push notification. A non-empty launch URL opens in a new task and ends the
 * handling. Otherwise MainActivity is started, and an "offer" value of "30", "50" or "70" in the
 * payload's additional data first records a purchase for tier 1, 2 or 3 with today's date and
 * turns on the discount-offer preference. Any exception along the way is logged and swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvotix.base.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public final class PushNotificationHandler implements PushClient.NotificationOpenedHandler {
    /**
     * Used both to open URLs and to start MainActivity, so it may be a non-Activity context.
     */
    private Context context;

    public PushNotificationHandler(Context newContext) {
        this.context = newContext;
    }

    @Override
    public final void notificationOpened(NotificationOpenResult result) {
        try {
            String launchUrl =
                result.notification.payload.launchUrl;
            // An empty URL counts as absent, so such a notification falls through to the main
            // screen.
            boolean hasUrl =
                launchUrl != null && !launchUrl.isEmpty();
            if (hasUrl) {
                LayoutUtils.openUrlInNewTask(this.context, launchUrl);
                // Returning here skips both MainActivity and any offer in the payload.
                return;
            }
            Intent mainActivityIntent =
                new Intent(this.context, MainActivity.class);
            // NEW_TASK is required when starting from a non-Activity context, and REORDER_TO_FRONT
            // brings an existing MainActivity forward instead of stacking another instance.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            JSONObject additionalData = result.notification.payload.additionalData;
            if (additionalData != null) {

                // With a null fallback, a missing key yields null and skips the switch.
                String offer = additionalData.optString("offer", null);
                int tierId = -1;
                if (offer != null) {
                    // Example: "50" gives tier 2; any other string leaves -1, so nothing is
                    // recorded but the activity still opens.
                    switch (offer) {
                        case "30":
                            tierId = 1;
                            break;
                        case "50":
                            tierId = 2;
                            break;
                        case "70":
                            tierId = 3;
                            break;
                    }
                }
                if (tierId != -1) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    AppGlobal.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding one stores months as 1 to 12.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DATE);
                    BillingManager.recordPurchase(BillingManager.ProductCatalog.Tier.second, tierId, year, month, day);
                    AppGlobal.getInstance().preferences.setDiscountOfferActive(Boolean.TRUE);
                }
            }
            this.context.startActivity(mainActivityIntent);
        } catch (Exception exception) {
            Log.e("PushNotificationHandler", "Failed to handle opened notification", exception);
        }
    }
}
