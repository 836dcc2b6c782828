/*
 * Opens the support help center for one article category. Ticket requests started from it carry
 * custom feedback fields and a fixed subject, and the entry animation is chosen by layout
 * direction.
 */
package unnamed;

import android.app.Activity;

import zendesk.support.UiConfig;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

public final class SupportHelper
{
    public int ticketCount;
    private final String subject;

    public SupportHelper()
    {
        this.ticketCount = 0;
        this.subject = "App ticket - Android Words";
    }

    public static void showSupportTicket(Activity owner)
    {
        UiConfig config = buildRequestConfig(owner);

        HelpCenterActivity.builder()
            .withArticlesForCategoryIds(201493905L)
            .show(owner, config);

        int enter_anim = R.anim.help_enter_ltr;
        int exit_anim = R.anim.help_backdrop_exit;

        // Only the enter animation depends on direction; the exit animation is the same either
        // way.
        if (LayoutUtils.isActivityRtl(owner))
        {
            enter_anim = R.anim.help_enter_rtl;
            exit_anim = R.anim.help_backdrop_exit;
        }

        // This has to follow show, because it applies to the activity start just requested.
        owner.overridePendingTransition(enter_anim, exit_anim);
    }

    public static UiConfig buildRequestConfig(Activity owner)
    {
        return RequestActivity.builder()
                .withCustomFields(LayoutUtils.buildFeedbackFields(owner))
                .withRequestSubject("App ticket - Android Words")
                .config();
    }
}
