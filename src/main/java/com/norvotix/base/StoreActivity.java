/*
 * Runs the in-app store screen: it lays out one card per plan, shows prices reported by the shared
 * billing helper, and starts purchases. onCreate builds the cards from stored ownership and
 * registers this activity with the helper; onReady then requests a state refresh, and
 * onStateChanged stores price strings and rebuilds the cards when needed. Tapping an unowned card
 * calls handleOption, which either opens the consent dialog (whose SUCCESS result in onResult
 * launches the matching purchase flow) or buys ad removal directly. Each purchase callback logs
 * analytics, rebuilds the cards and reports through showPurchaseResult, which holds the dialog
 * back until the activity is resumed.
 */
package com.norvotix.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.Analytics;
import unnamed.BillingManager;
import unnamed.ConsentCheckDialog;
import unnamed.GameConstants;
import unnamed.MaterialDialogFragment;
import unnamed.SkuDetails;

/**
 * Implements every billing callback so that one activity can receive results for all four products
 * from the single shared helper held by AppGlobal.
 */
public class StoreActivity extends AppCompatActivity
    implements BillingManager.AdvancedCallback
             , BillingManager.IntermediateCallback
             , BillingManager.OffersCallback
             , BillingManager.StateCallback
             , BillingManager.PurchaseCallback
             , BillingManager.ReadyCallback
             , ConsentCheckDialog.ResultHandler
             , MaterialDialogFragment.MaterialResultHandler
{
    /* declarations =========================================================================== */
    private boolean resumed;
    /**
     * Set when a purchase result arrives while resumed is false; it is saved as "showPP" so that a
     * recreated activity still shows the result in onPostResume.
     */
    private boolean showPurchasePrompt;
    /**
     * Guards the automatic purchase start requested by the "startIAB" extra so that it runs only
     * once, even across recreation, where it is saved as "pip".
     */
    private boolean iabStarted;

    /**
     * Formatted price of the unlock-all product; it is empty while the helper has no details, and
     * updateMainPrice does nothing until it is non-empty.
     */
    private String regularPrice;
    /**
     * Assigned only while a daily offer is active; when non-empty, updateMainPrice switches to the
     * two-line regular/discounted layout.
     */
    private String discountedPrice;
    /**
     * Price labels for the advanced, intermediate and remove-ads buttons, each taken from the
     * helper's details in onStateChanged.
     */
    private String firstPrice;
    private String secondPrice;
    private String thirdPrice;

    /**
     * Read from the "ie_send_ga" extra on each resume; the offer callbacks append "-yes" or "-no"
     * to the field itself and log it, so the suffix stays until the next resume rereads the extra.
     */
    String gaSource;

    /**
     * Fetched in onCreate before the first rebuildCards, which needs it to inflate every card.
     */
    private LayoutInflater inflater;
    private LinearLayout cardContainer;

    /**
     * Plan codes accepted by handleOption; the card click listeners map each card to one of them.
     */
    public static final class StoreOption {

        public static final int FIRST_PLAN = 1;
        public static final int SECOND_PLAN = 2;
        public static final int THIRD_PLAN = 3;
        public static final int FOURTH_PLAN = 4;

        /**
         * Lists the four plan codes in ascending order.
         */
        private static final int[] VALUES = new int[] {

            FIRST_PLAN, SECOND_PLAN, THIRD_PLAN, FOURTH_PLAN
        };


        /**
         * Returns a clone so that callers can't change the shared array.
         */
        public static int[] copyValues()
        {
            return VALUES.clone();
        }

        /**
         * Together with the final class, this means only code in this package can create an
         * instance.
         */
        protected StoreOption() { }
    }

    /* codes handed to the consent dialog and returned with its result; the dialog checks the
       media of the level a code names (3 advanced, 2 intermediate; premium's 4 names no single
       level, so its download is always tested) */
    private final int priorityHigh = 4;
    private final int priorityMedium = 3;
    private final int priorityLow = 2;
    /* ======================================================================================== */


    /* inherited ============================================================================== */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutUtils.applyLocale(this);

        setContentView(2131361828);

        // Restoring both flags lets a deferred result dialog, and the fact that the automatic
        // purchase already ran, survive a configuration change.
        if (savedInstanceState != null)
        {
            showPurchasePrompt = savedInstanceState.getBoolean("showPP");
            iabStarted = savedInstanceState.getBoolean("pip");
        }
        else
        {
            showPurchasePrompt = false;
            iabStarted = false;
        }

        // Must be set before rebuildCards below, which inflates every card with it.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        // The support action bar can be null, so the up arrow and title are set only when it
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // rebuildCards adds its card views into this container without a null check, so it has to
        // be found first.
        cardContainer = (LinearLayout) findViewById(R.id.store_middle);

        // On the first build only stored ownership is known; the price fields are still null, so
        // every update*Price call inside returns early.
        rebuildCards();

        // Hands the shared billing helper this activity as context and as listener; its
        // ReadyCallback, onReady, then asks for a state refresh.
        AppGlobal.getInstance().pushHelper.setUp(this, this);

        setTitle(getString(2131624201));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing helper gets the first look at every result (the purchase flows use request
        // codes 1042, 1044 and 1045); when it reports the result as handled, super is skipped.
        if (AppGlobal.getInstance().pushHelper.handleActivityResult(requestCode, resultCode, data))
        {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the stop call in onStop, so tracking covers exactly the time the screen is
        // visible.
        Analytics.primaryTracker.start(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Analytics.primaryTracker.stop();
    }

    @Override
    public void onPostResume()
    {
        // After onResumeFragments has set resumed (in onResume it is still false, and the
        // deferred result would only be deferred again).
        super.onPostResume();

        // The deferred result isn't kept: success is rebuilt from stored ownership instead.
        if (showPurchasePrompt == true)
        {
            boolean premium = AppGlobal.getInstance().preferences.isUpgraded();
            boolean advanced = AppGlobal.getInstance().preferences.isAdvancedPurchased();
            boolean intermediate = AppGlobal.getInstance().preferences.isIntermediatePurchased();

            // callState becomes 1 when premium, advanced or intermediate is owned and 2 otherwise;
            // with only ads removed, success is true and callState is 2, the value the remove-ads
            // callbacks pass.
            boolean hasRegular = premium || advanced || intermediate;
            int parts = hasRegular ? 1 : 0;

            boolean success = premium || advanced || intermediate || AppGlobal.getInstance().preferences.isUserAdRemoved();
            showPurchaseResult(success, (parts == 0) ? 2 : 1);
        }
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();

        // From here on, showPurchaseResult opens dialogs at once instead of deferring them.
        resumed = true;
        boolean autoIAB = getIntent().getBooleanExtra("startIAB", false);

        // The automatic start needs a ready helper; if it isn't ready yet, onStateChanged makes
        // the same start later, and iabStarted keeps the two paths from both running.
        if (iabStarted == false && autoIAB == true && AppGlobal.getInstance().pushHelper.ready)
        {
            iabStarted = true;
            handleOption(StoreOption.FIRST_PLAN);
        }

        // Any exception while reading the extras is ignored, leaving gaSource unchanged.
        try
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("ie_send_ga"))
            {
                gaSource = bundle.getString("ie_send_ga");
            }
        }
        catch (Exception exception)
        {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Clearing resumed before the state is saved makes later results set showPurchasePrompt
        // instead of opening a dialog after saving.
        resumed = false;
        outState.putBoolean("showPP", showPurchasePrompt);
        outState.putBoolean("pip", iabStarted);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow finishes with RESULT_OK, while back press leaves the result to super;
            // super is still called below, and its return value is passed on.
            setResult(Activity.RESULT_OK);
            finish();
            LayoutUtils.applyBackTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }
    /* ======================================================================================== */


    /* interface implementations ============================================================== */
    @Override
    public final void onResult(int result, int extra)
    {
        // Handles the consent dialog result; extra carries back the code that handleOption gave
        // the dialog.
        switch (result)
        {
            case ConsentCheckDialog.ResultCode.CANCELLED:
            {
                break;
            }

            case ConsentCheckDialog.ResultCode.FAILURE:
            {
                String title = getResources().getString(2131624115);
                String message = getResources().getString(2131624113);

                MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second, title, message, -1);
                break;
            }

            case ConsentCheckDialog.ResultCode.SUCCESS:
            {
                switch (extra)
                {
                    // priorityLow starts the intermediate product with request code 1045; the
                    // result comes back through the IntermediateCallback methods.
                    case priorityLow:
                    {
                        BillingManager helper = AppGlobal.getInstance().pushHelper;
                        // Without a billing helper nothing starts and no result dialog is shown.
                        if (helper.billingHelper != null)
                        {
                            new StringBuilder("startIntermediatePurchaseFlow >> starting purchase flow for ")
                                .append(BillingManager.ProductCatalog.intermediateSku());
                            // A weak reference leaves the helper holding nothing that keeps a
                            // finished activity alive.
                            helper.intermediateListener = new WeakReference<>(this);

                            try
                            {
                                helper.billingHelper.launchPurchaseFlow(this, BillingManager.ProductCatalog.intermediateSku(), 1045, helper, "");
                            }
                            catch (IllegalStateException exception)
                            {
                                Analytics.logException(exception, false);
                            }
                        }
                        break;
                    }

                    // priorityMedium starts the advanced product (request code 1044), with results
                    // coming back through the AdvancedCallback methods.
                    case priorityMedium:
                    {
                        BillingManager helper = AppGlobal.getInstance().pushHelper;
                        if (helper.billingHelper != null)
                        {
                            new StringBuilder("startAdvancedPurchaseFlow >> starting purchase flow for ")
                                .append(BillingManager.ProductCatalog.advancedSku());
                            helper.advancedListener = new WeakReference<>(this);

                            try
                            {
                                helper.billingHelper.launchPurchaseFlow(this, BillingManager.ProductCatalog.advancedSku(), 1044, helper, "");
                            }
                            catch (IllegalStateException exception)
                            {
                                Analytics.logException(exception, false);
                            }
                        }
                        break;
                    }

                    // priorityHigh starts the current unlock product (request code 1042), with
                    // results coming back through onOffersResult or onOffersError.
                    case priorityHigh:
                    {
                        BillingManager helper = AppGlobal.getInstance().pushHelper;
                        if (helper.billingHelper != null)
                        {
                            new StringBuilder("startPremiumPurchaseFlow >> starting purchase flow for ")
                                .append(BillingManager.ProductCatalog.currentUnlockSku());
                            helper.offersListener = new WeakReference<>(this);

                            try
                            {
                                helper.billingHelper.launchPurchaseFlow(this, BillingManager.ProductCatalog.currentUnlockSku(), 1042, helper, "");
                            }
                            catch (IllegalStateException exception)
                            {
                                Analytics.logException(exception, false);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }

                break;
            }

            // ERROR shows the same kind of dialog as FAILURE, with a different message string.
            case ConsentCheckDialog.ResultCode.ERROR:
            {
                String title = getResources().getString(2131624115);
                String message = getResources().getString(2131624393);

                MaterialDialogFragment
                    .newInstance(this
                               , MaterialDialogFragment.Mode.second
                               , title
                               , message
                               , -1
                                );
                break;
            }
        }
    }

    @Override
    public final void onOffersResult(boolean success)
    {
        if (success == true)
        {
            // The "pSource" extra is an AdPlacement ordinal that defaults to SETTINGS; a value
            // outside the enum's range throws ArrayIndexOutOfBoundsException here.
            int index = getIntent().getIntExtra("pSource", GameConstants.AdPlacement.SETTINGS.ordinal());
            String gSource = GameConstants.AdPlacement.values()[index].toString();
            Analytics.logUserAction(Analytics.UserActionId.PURCHASE, gSource);

            // The rebuild dims the newly owned card and moves it to the end.
            rebuildCards();
        }

        // The result dialog is shown for failure as well as for success, with callState 1.
        showPurchaseResult(success, 1);

        /* google analytics for billing */
        {
            if (gaSource != null)
            {
                if (success == true) { gaSource += "-yes"; }
                else /* success == false */ { gaSource += "-no"; }

                Analytics.logTrialExpired(gaSource);
            }
        }
        /* ------------------------------------ */
    }

    @Override
    public final void onOffersError(Exception e)
    {
        /* google analytics for billing */
        {
            if (gaSource != null)
            {
                gaSource += "-no";
                Analytics.logTrialExpired(gaSource);
            }
        }
        /* ------------------------------------ */

        Analytics.logException(e, false);
        // A failed purchase is logged as the user action "no" rather than with a placement name.
        Analytics.logUserAction(Analytics.UserActionId.PURCHASE, "no");
        showPurchaseResult(false, 1);
    }

    @Override
    public final void onAdvancedResult(boolean success)
    {
        if (success == true)
        {
            int index = getIntent().getIntExtra("pSource", GameConstants.AdPlacement.SETTINGS.ordinal());
            String gSource = GameConstants.AdPlacement.values()[index].toString();
            Analytics.logUserAction(Analytics.UserActionId.PURCHASE, gSource);

            // Same pattern as onOffersResult: analytics first, then a rebuild, then the dialog,
            // which is shown in every case.
            rebuildCards();
        }

        showPurchaseResult(success, 1);
    }

    @Override
    public final void onAdvancedError()
    {
        // Errors show the failure dialog without any analytics.
        showPurchaseResult(false, 1);
    }

    @Override
    public final void onIntermediateResult(boolean success)
    {
        if (success == true)
        {
            int index = getIntent().getIntExtra("pSource", GameConstants.AdPlacement.SETTINGS.ordinal());
            String gSource = GameConstants.AdPlacement.values()[index].toString();
            Analytics.logUserAction(Analytics.UserActionId.PURCHASE, gSource);

            rebuildCards();
        }

        showPurchaseResult(success, 1);
    }

    @Override
    public final void onIntermediateError()
    {
        showPurchaseResult(false, 1);
    }

    /**
     * Receives the remove-ads result, since handleOption passes this activity as the
     * PurchaseCallback; callState 2 marks that product.
     */
    @Override
    public final void onResult(boolean success)
    {
        if (success == true)
        {
            int index = getIntent().getIntExtra("pSource", GameConstants.AdPlacement.SETTINGS.ordinal());
            String gSource = GameConstants.AdPlacement.values()[index].toString();
            Analytics.logUserAction(Analytics.UserActionId.PURCHASE, gSource);

            rebuildCards();
        }

        showPurchaseResult(success, 2);
    }

    @Override
    public final void onError(Exception exception)
    {
        Analytics.logException(exception, false);
        Analytics.logUserAction(Analytics.UserActionId.PURCHASE, "no");
        showPurchaseResult(false, 2);
    }

    @Override
    public final void onReady()
    {
        // The refresh reports back through onStateChanged or onStateError.
        AppGlobal.getInstance().pushHelper.refreshState(this, true);
    }

    @Override
    public final void onStateChanged(int unlock, int advanced, int intermediate, int ads)
    {
        // For each product, a state equal to "third" skips its price update; any other state
        // copies the template from the helper's details, or an empty string when they are null.
        if (unlock != BillingManager.UnlockState.third)
        {
            BillingManager helper = AppGlobal.getInstance().pushHelper;
            regularPrice = (helper.unlockAllDetails != null ? helper.unlockAllDetails.template : "");

            AppGlobal.getInstance();
            // discountedPrice is only ever assigned here, so it keeps its last value once the
            // offer stops being active.
            if (BillingManager.isDailyOfferActive() == true)
            {
                BillingManager offerHelper = AppGlobal.getInstance().pushHelper;
                discountedPrice = (offerHelper.unlockAllBaseDetails != null ? offerHelper.unlockAllBaseDetails.template : "");
            }

            updateMainPrice();

            // Second route for the automatic purchase: when the helper wasn't ready at resume
            // time, it starts here, but only while resumed is true.
            boolean autoIAB = getIntent().getBooleanExtra("startIAB", false);

            if (autoIAB == true && iabStarted == false && resumed)
            {
                iabStarted = true;
                handleOption(StoreOption.FIRST_PLAN);
            }
        }

        if (advanced != BillingManager.AdvancedState.third)
        {
            BillingManager helper = AppGlobal.getInstance().pushHelper;
            firstPrice = helper.advancedDetails != null ? helper.advancedDetails.template : "";
            updateFirstPrice();
        }

        if (intermediate != BillingManager.IntermediateState.third)
        {
            BillingManager helper = AppGlobal.getInstance().pushHelper;
            secondPrice = helper.intermediateDetails != null ? helper.intermediateDetails.template : "";
            updateSecondPrice();
        }

        if (ads != BillingManager.AdsState.third)
        {
            BillingManager helper = AppGlobal.getInstance().pushHelper;
            thirdPrice = helper.removeAdsDetails != null ? helper.removeAdsDetails.template : "";
            updateThirdPrice();
        }

        // A rebuild happens when any product reports state "third" or is owned according to
        // preferences; rebuildCards also re-applies all four prices. When nothing is owned and no
        // state is "third", only the price labels change.
        boolean update = unlock == BillingManager.UnlockState.third ||
                             AppGlobal.getInstance().preferences.isUpgraded() ||
                             advanced == BillingManager.AdvancedState.third ||
                             AppGlobal.getInstance().preferences.isAdvancedPurchased() ||
                             intermediate == BillingManager.IntermediateState.third ||
                             AppGlobal.getInstance().preferences.isIntermediatePurchased() ||
                             ads == BillingManager.AdsState.third ||
                             AppGlobal.getInstance().preferences.isUserAdRemoved();

        if (update == true)
        {
            rebuildCards();
        }
    }

    @Override
    public final void onFailure(Exception exception)
    {
        Analytics.logException(exception, false);
    }

    @Override
    public final void onStateError(Exception e)
    {
        Analytics.logException(e, false);

        // Even when the refresh fails, owned plans recorded in preferences still get their dimmed
        // cards.
        boolean hasUnlockPackages = AppGlobal.getInstance().preferences.isUpgraded() ||
                                               AppGlobal.getInstance().preferences.isAdvancedPurchased() ||
                                               AppGlobal.getInstance().preferences.isIntermediatePurchased() ||
                                               AppGlobal.getInstance().preferences.isUserAdRemoved();
        boolean update = hasUnlockPackages;

        if (update == true)
        {
            rebuildCards();
        }
    }

    @Override
    public final void hasEntry(int choice)
    {
        // currently not used
    }
    /* ======================================================================================== */


    /* private methods ======================================================================== */
    final void handleOption(int option)
    {
        // Maps a plan to a consent code: FIRST to priorityHigh, SECOND to priorityMedium, THIRD to
        // priorityLow; any other value is ignored.
        switch (option)
        {
            case StoreOption.FIRST_PLAN:
            {
                // A tap on the first plan also marks the automatic start as done, so it won't run
                // again.
                iabStarted = true;
                ConsentCheckDialog.show(this, priorityHigh);
                break;
            }

            case StoreOption.SECOND_PLAN:
            {
                ConsentCheckDialog.show(this, priorityMedium);
                break;
            }

            case StoreOption.THIRD_PLAN:
            {
                ConsentCheckDialog.show(this, priorityLow);
                break;
            }

            case StoreOption.FOURTH_PLAN:
            {
                // Remove-ads skips the consent dialog; its result arrives in onResult(boolean) or
                // onError.
                AppGlobal.getInstance().pushHelper.purchaseRemoveAds((Activity) this, (BillingManager.PurchaseCallback) this);
                break;
            }
        }
    }

    private void showPurchaseResult(boolean success, int callState)
    {
        // Shows the dialog only while resumed; otherwise it sets the flag, and onPostResume shows
        // a result derived from preferences. callState goes through to the dialog as its last
        // argument.
        if (resumed == true)
        {
            showPurchasePrompt = false;

            {
                String title = "";
                String message = getString(success ? 2131624091
                                                   : 2131624090);

                MaterialDialogFragment
                    .newInstance(this
                               , MaterialDialogFragment.Mode.first
                               , title
                               , message
                               , callState
                                );
            }
        }
        else
        {
            showPurchasePrompt = true;
        }
    }

    private void rebuildCards()
    {
        // Both dimensions are used only for the dimmed owned cards: margin sets their vertical
        // margins and, less stroke, their padding.
        int margin = (int) getResources().getDimension(2131099818);
        int stroke = (int) getResources().getDimension(2131099886);

        if (cardContainer != null)
        {
            // Every card is inflated fresh, so stale views are removed first; the addView calls
            // below trigger the layout.
            cardContainer.removeAllViewsInLayout();
        }

        // List order is the display order; owned cards go after unowned ones and keep their
        // relative order. With only advanced owned, the order is 2131361962 and 2131361964, then
        // the dimmed 2131361961, 2131361963 and 2131361965.
        ArrayList<Integer> cards = new ArrayList<>();
        cards.add(2131361962);
        cards.add(2131361961);
        cards.add(2131361964);
        cards.add(2131361963);
        cards.add(2131361965);

        ArrayList<View> setBelow = new ArrayList<>();
        ArrayList<View> setAbove = new ArrayList<>();
        ArrayList<View> addSorted = new ArrayList<>();

        for (Integer card : cards)
        {
            // Inflating with no parent leaves layout params to buildCardParams when each card is
            // added.
            View layout = inflater.inflate(card, null);

            /* owned cards are dimmed and moved to the end */
            if (isCardActive(card) == true)
            {
                CardView cView = (CardView) layout.findViewById(R.id.card_content);

                cView.setCardElevation(0.0f);
                cView.setMaxCardElevation(0.0f);
                cView.setContentPadding(margin - stroke, margin - stroke, margin - stroke, margin - stroke);

                LinearLayout linear = (LinearLayout) layout.findViewById(R.id.card_linear_content);

                linear.setBackground(LayoutUtils.getDrawableCompat(this
                                                     , 2131165839
                                                      )
                                    );

                // This cast assumes the content layout sits inside a FrameLayout in every card
                // layout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linear.getLayoutParams();

                params.topMargin = margin;
                params.bottomMargin = margin;

                linear.setLayoutParams(params);
                layout.setAlpha(0.5f);

                setBelow.add(layout);
                continue;
            }

            setAbove.add(layout);
        }

        if (setAbove.size() > 0)
        {
            addSorted.addAll(setAbove);
            setAbove.clear();
        }

        if (setBelow.size() > 0)
        {
            addSorted.addAll(setBelow);
            setBelow.clear();
        }

        for (int index = 0; index < addSorted.size(); index++)
        {
            // Only the last card gets the trailing margin.
            boolean last = index == (addSorted.size() - 1);
            cardContainer.addView(addSorted.get(index), index, buildCardParams(last));
        }

        addSorted.clear();

        // bindCard looks views up through the activity, so cards can be bound only after they are
        // attached to the container.
        for (Integer id : cards)
        {
            bindCard(id);
        }

        // Fresh views show the layout's default text, so any known prices are written again.
        updateMainPrice();
        updateFirstPrice();
        updateSecondPrice();
        updateThirdPrice();
    }

    private LinearLayout.LayoutParams buildCardParams(boolean last)
    {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                                                  , ViewGroup.LayoutParams.WRAP_CONTENT
                                                                   );

        // Each card gets the margin before it along the row or column, and the last one also gets
        // it after, so every gap and both ends have the same spacing.
        int margin = (int) getResources().getDimension(2131099916);

        if (LayoutUtils.isLandscape(this))
        {
            p.leftMargin = margin;
        }
        else
        {
            p.topMargin = margin;
        }

        if (last)
        {
            if (LayoutUtils.isLandscape(this))
            {
                p.rightMargin = margin;
            }
            else
            {
                p.bottomMargin = margin;
            }
        }

        return p;
    }

    /**
     * Active means owned or covered by another purchase; premium covers every card. && binds
     * tighter than ||, so the premium card is active when premium is owned or both advanced and
     * intermediate are.
     */
    private static boolean isCardActive(Integer id)
    {
        boolean premiumAll = AppGlobal.getInstance().preferences.isUpgraded();

        switch (id)
        {
            case 2131361961: /* advanced plan */
            {
                return AppGlobal.getInstance().preferences.isAdvancedPurchased() || premiumAll;
            }

            case 2131361962: /* premium plan */
            {
                return premiumAll ||
                           AppGlobal.getInstance().preferences.isAdvancedPurchased() &&
                           AppGlobal.getInstance().preferences.isIntermediatePurchased();
            }

            case 2131361963:
            {
                // This card is always active, so it is always dimmed, sorted to the end, and its
                // button hidden.
                return true;
            }

            case 2131361964: /* intermediate plan */
            {
                return AppGlobal.getInstance().preferences.isIntermediatePurchased() || premiumAll;
            }

            case 2131361965: /* remove ads plan */
            {
                // Ad removal also counts as owned once either level has been purchased.
                return AppGlobal.getInstance().preferences.isUserAdRemoved() ||
                           premiumAll ||
                           (
                               AppGlobal.getInstance().preferences.isIntermediatePurchased() ||
                               AppGlobal.getInstance().preferences.isAdvancedPurchased()
                           );
            }
        }

        return false;
    }

    private void bindCard(Integer id)
    {
        // INVISIBLE keeps the hidden button's space; it is used only in landscape when the boolean
        // resource is true, and GONE is used otherwise.
        boolean handleVisibility = getResources().getBoolean(2130968581) && LayoutUtils.isLandscape(this);

        int kind = handleVisibility ? View.INVISIBLE : View.GONE;

        switch (id)
        {
            case 2131361961:
            {
                boolean activeCard = isCardActive(id);
                ImageView lock = (ImageView) findViewById(2131231393);
                Button button = (Button) findViewById(R.id.store_second_right_button);

                /* inactive state */
                if (activeCard == false)
                {
                    bindClickListener(button, id);
                    bindClickListener(lock, id);

                    return;
                }
                /* ------------------------------ */

                if (AppGlobal.getInstance().preferences.getAdvancedBadgeCount() > 0)
                {
                    lock.setImageResource(2131165556);
                }
                button.setVisibility(kind);
                break;
            }

            case 2131361962:
            {
                boolean activeCard = isCardActive(id);
                AppGlobal.getInstance();
                boolean dailyOffer = BillingManager.isDailyOfferActive();

                ImageView image = (ImageView) findViewById(2131231395);
                LinearLayout linear_content = (LinearLayout) findViewById(2131231394);

                /* inactive state */
                if (activeCard == false)
                {
                    bindClickListener(linear_content, id);
                    bindClickListener(image, id);

                    // The daily-offer image is shown only on an unowned premium card.
                    if (dailyOffer)
                    {
                        image.setImageResource(2131165279);
                    }

                    return;
                }
                /* ------------------------------ */

                linear_content.setVisibility(kind);
                break;
            }

            case 2131361963:
            {
                Button button = (Button) findViewById(R.id.store_middle_most_button);
                button.setVisibility(kind);
                break;
            }

            case 2131361964:
            {
                boolean activeCard = isCardActive(id);
                ImageView lock = (ImageView) findViewById(R.id.store_middle_right_image_lock);
                Button button = (Button) findViewById(R.id.store_middle_right_button);

                /* inactive state */
                if (activeCard == false)
                {
                    bindClickListener(button, id);
                    bindClickListener(lock, id);

                    return;
                }
                /* ------------------------------ */

                if (AppGlobal.getInstance().preferences.getLevel2UnlockCount() > 0)
                {
                    lock.setImageResource(2131165555);
                }

                button.setVisibility(kind);
                break;
            }

            case 2131361965:
            {
                boolean activeCard = isCardActive(id);
                ImageView image = (ImageView) findViewById(2131231400);
                Button button = (Button) findViewById(R.id.store_second_left_button);

                /* inactive state */
                if (activeCard == false)
                {
                    bindClickListener(button, id);
                    bindClickListener(image, id);

                    return;
                }
                /* ------------------------------ */

                button.setVisibility(kind);
                break;
            }
        }
    }

    /**
     * Maps a card layout id to its plan; there is no case for 2131361963, but bindCard never binds
     * that card.
     */
    private void bindClickListener(View view, Integer plan)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                switch (plan)
                {
                    case 2131361961:
                    {
                        handleOption(StoreOption.SECOND_PLAN);
                        break;
                    }

                    case 2131361962:
                    {
                        handleOption(StoreOption.FIRST_PLAN);
                        break;
                    }

                    case 2131361964:
                    {
                        handleOption(StoreOption.THIRD_PLAN);
                        break;
                    }

                    case 2131361965:
                    {
                        handleOption(StoreOption.FOURTH_PLAN);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Does nothing until the unlock price is known.
     */
    private void updateMainPrice()
    {
        if ((regularPrice == null) || (regularPrice.isEmpty() == true))
        {
            return;
        }

        TextView cur = (TextView) findViewById(R.id.store_price_current);
        TextView top = (TextView) findViewById(R.id.store_price_top);

        // With a discount, the regular price appears on its own line and the current line gets the
        // discounted text with strike-through; the flag remains until a rebuild inflates fresh
        // views.
        if ((discountedPrice != null) && (discountedPrice.isEmpty() == false))
        {
            TextView regular = (TextView) findViewById(R.id.store_price_regular);
            regular.setVisibility(View.VISIBLE);
            regular.setTextColor(getResources().getColor(2131034258));
            regular.setText(regularPrice);

            cur.setPaintFlags(cur.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cur.getLayoutParams();
            p.topMargin = 0;

            cur.setLayoutParams(p);

            cur.setText(discountedPrice);
        }
        else
        {
            cur.setText(regularPrice);
        }

        // The top line always shows the helper's getPrice amount, struck through and formatted
        // with the intermediate product's template.
        top.setPaintFlags(top.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Double original = AppGlobal.getInstance().pushHelper.getPrice();
        SkuDetails details = AppGlobal.getInstance().pushHelper.intermediateDetails;

        top.setText(formatPrice(original, details));
    }

    /**
     * Swaps the product's own amount in its formatted template for value. With priceMicros
     * 2490000, the amount is "2.49"; a template "2,49 €" contains a comma, so both strings switch
     * to commas, and value 4.99 gives "4,99 €". If the amount text isn't found (for example "2.0"
     * against "2,00 €"), the template comes back unchanged; a null info gives "".
     */
    private static String formatPrice(Double value, SkuDetails info)
    {
        try
        {
            /* swaps the plain amount inside the formatted price, keeping its decimal separator */
            String getPriceFixed = String.valueOf(value);

            String template = info.template;
            String templateFixed = String.valueOf((info.priceMicros / 1000000d));

            if (template.contains(","))
            {
                getPriceFixed = getPriceFixed.replace(".", ",");
                templateFixed = templateFixed.replace(".", ",");
            }

            template = template.replace(templateFixed, getPriceFixed);

            return template;
        }
        catch (Exception ignored)
        {

        }

        return "";
    }

    private void updateFirstPrice()
    {
        // An empty price leaves the button's current text.
        if ((firstPrice == null) || (firstPrice.isEmpty() == true)) { return; }

        // Same button that bindCard hides or binds for the advanced card.
        Button b = (Button) findViewById(R.id.store_second_right_button);
        b.setText(firstPrice);
    }

    private void updateSecondPrice()
    {
        if ((secondPrice == null) || (secondPrice.isEmpty() == true)) { return; }

        // Intermediate card's button.
        Button b = (Button) findViewById(R.id.store_middle_right_button);
        b.setText(secondPrice);
    }

    private void updateThirdPrice()
    {
        if ((thirdPrice == null) || (thirdPrice.isEmpty() == true)) { return; }

        // Remove-ads card's button.
        Button b = (Button) findViewById(R.id.store_second_left_button);
        b.setText(thirdPrice);
    }
    /* ======================================================================================== */
}
