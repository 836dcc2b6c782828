/*
 * Tracks which paid products the user owns and exposes their store price details, built on a
 * BillingHelper that calls back into this class for setup, inventory queries and purchases. setUp
 * creates the helper; onSetupFinished sets ready, and only then does refreshState query the store,
 * with the answer arriving in onQueryInventoryFinished. Purchase flows end in onPurchaseFinished,
 * which routes each result to one weakly held callback. Both result paths write ownership flags
 * into the app-wide preferences. The nested ProductCatalog holds the SKU names and a persisted
 * list of dated offer records that picks which unlock-all SKU is queried on a given day.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingManager implements BillingHelper.SetupListener, BillingHelper.InventoryListener, BillingHelper.PurchaseListener
{
    private final Context context;
    public BillingHelper billingHelper;

    /**
     * Each state field holds first, second or third from its matching holder class; all start at
     * second, which refreshState treats as not yet known and which forces a real store query.
     */
    public int unlockState = UnlockState.second;
    private int advancedState = AdvancedState.second;
    private int intermediateState = IntermediateState.second;
    public int adsState = AdsState.second;

    /**
     * Listeners are held through WeakReference so this manager does not keep its callers alive;
     * every call site checks both the reference and get() for null before calling.
     */
    private WeakReference<StateCallback> stateListener = null;
    public WeakReference<OffersCallback> offersListener = null;
    private WeakReference<ReadyCallback> readyListener = null;
    WeakReference<PurchaseCallback> purchaseListener = null;
    public WeakReference<AdvancedCallback> advancedListener = null;
    public WeakReference<IntermediateCallback> intermediateListener = null;

    /**
     * Filled by onQueryInventoryFinished from the queried inventory; each stays null until then,
     * or whenever the inventory returned no details for that SKU.
     */
    public SkuDetails unlockAllDetails = null;
    public SkuDetails unlockAllBaseDetails = null;
    public SkuDetails advancedDetails = null;
    public SkuDetails intermediateDetails = null;
    public SkuDetails removeAdsDetails = null;

    /**
     * Set true only by a successful onSetupFinished, and set false at the start of setUp and on
     * setup failure; refreshState and dispose both check it.
     */
    public boolean ready = false;

    BillingManager(Context context) {
        this.context = context;
        // The persisted offer records load once per process, since initialize returns early once
        // its map exists.
        ProductCatalog.initialize();
    }

    /**
     * Sums the priceMicros of whichever of the intermediate, advanced and remove-ads details are
     * loaded and converts micros to units; for example 1990000 plus 2990000 gives 4980000,
     * returned as 4.98. The unlock-all details are not part of the sum.
     */
    public final Double getPrice() {
        Double price = 0.0;
        try {
            if(this.intermediateDetails != null) {
                price += this.intermediateDetails.priceMicros;
            }

            if(this.advancedDetails != null) {
                price += this.advancedDetails.priceMicros;
            }

            if(this.removeAdsDetails != null) {
                price += this.removeAdsDetails.priceMicros;
            }

            // Only a positive total is divided, so with nothing loaded the result stays 0.0; an
            // exception anywhere in the block is swallowed and the sum so far is returned.
            price = price > 0 ? price / 1000000 : price;
        }
        catch(Exception ex) {
        }
        return price;
    }

    public static boolean isDailyOfferActive() {
        // The offer counts as active only when the user has bought nothing and today's date has a
        // stored record with a nonzero tier.
        if(AppGlobal.getInstance().preferences.hasPurchasedAny()) {
            return false;
        }

        return ProductCatalog.currentTier() != 0;
    }

    public static void recordPurchase(int level, int tier, int year, int month, int day) {
        ProductCatalog.addPurchase(level, tier, year, month, day);
    }

    public final static class ProductCatalog {
        /**
         * shiftText cycles through this table, one entry per character from index 44 on, wrapping
         * back to the first entry after the last.
         */
        private final static int[] shifts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        public final static class Tier {
            public static final int
                    first = 1,
                    second = 2,
                    third = 3;

            private static final int[]
                    allValues = {
                    first,
                    second,
                    third
            };

            /**
             * Returns a clone, so callers cannot alter the table that PurchaseRecord indexes into
             * when parsing.
             */
            public static int[] copyValues() {
                return allValues.clone();
            }
        }

        /**
         * Every SKU in both arrays counts toward unlock-all in onQueryInventoryFinished;
         * unlockSkus is also indexed by tier, with index 0 as the base unlock-all SKU.
         */
        private final static String
                subscriptionSkus[] = {
                "sku_norvotix_premium",
                "sku_norvotix_premium30",
                "sku_norvotix_premium50",
                "sku_norvotix_premium70",
                "sku_norvotix_offer30",
                "sku_norvotix_offer50",
                "sku_norvotix_offer70"
        },
                unlockSkus[] = {
                "norvotix_words_unlock_all",
                "norvotix_words_unlock_all_offer_30",
                "norvotix_words_unlock_all_offer_50",
                "norvotix_words_unlock_all_offer_70"
        };

        /**
         * All three are static and stay null until initialize runs. purchasesByDate keeps one
         * record per date key, so a later record for the same day replaces the earlier one;
         * allPurchases keeps every record; activePurchases is the list that gets persisted.
         */
        private static Map<Long, PurchaseRecord> purchasesByDate = null;
        private static List<PurchaseRecord> allPurchases = null, activePurchases = null;

        /**
         * Idempotent: a second call finds the map already built and returns without reloading.
         */
        static void initialize() {
            if(purchasesByDate != null) {
                return;
            }

            purchasesByDate = new HashMap<>();
            allPurchases = new ArrayList<>();
            loadPurchases();
        }

        /**
         * Needs initialize to have run first, since the map and lists are null before that.
         */
        public static void addPurchase(int level, int tier, int year, int month, int day) {
            PurchaseRecord record = new PurchaseRecord(level, tier, year, month, day);
            purchasesByDate.put(record.getDateKey(), record);
            allPurchases.add(record);
            activePurchases.add(record);

            // Drops records dated before today. i is stepped back after each removal so the
            // element that shifts into slot i is not skipped. Today's key uses the same formula as
            // toDateKey.
            for(int i = 0; i < activePurchases.size(); i++) {
                long key = activePurchases.get(i).getDateKey();
                GregorianCalendar currentDate = new GregorianCalendar();
                if(key < currentDate.get(GregorianCalendar.YEAR) * 10000 + (currentDate.get(GregorianCalendar.MONTH) + 1) * 100 + currentDate.get(GregorianCalendar.DATE)) {
                    activePurchases.remove(i--);
                }
            }

            UserPreferences preferences = AppGlobal.getInstance().preferences;
            // The list's toString gives the "[a, b]" form that loadPurchases strips and splits on
            // ", ", with each element written by PurchaseRecord.toString.
            preferences.pendingToken = activePurchases.toString();
            if(preferences.pendingToken.isEmpty()) {
                preferences.pendingToken = "[]";
            }

            SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
            editor.putString("sprom", preferences.pendingToken);
            // apply writes the preference in the background; the in-memory pendingToken is already
            // current for later reads.
            editor.apply();
        }

        private static void loadPurchases() {
            UserPreferences preferences = AppGlobal.getInstance().preferences;
            // Storage is read only when pendingToken is empty. The "[]" default strips to one
            // empty token, which the loop skips, so nothing is loaded.
            if(preferences.pendingToken.isEmpty()) {
                preferences.pendingToken = preferences.sharedPreferences.getString("sprom", "[]");
            }

            String[] tokens = preferences.pendingToken.replace("[", "").replace("]", "").split(", ");
            List<PurchaseRecord> allLoaded = new ArrayList<>();
            for(String s : tokens) {
                if(!s.isEmpty()) {
                    allLoaded.add(new PurchaseRecord(s));
                }
            }

            // Every loaded record, past-dated ones included, stays active until the next
            // addPurchase prunes the list.
            activePurchases = allLoaded;
            for(PurchaseRecord r : allLoaded) {
                purchasesByDate.put(r.getDateKey(), r);
                allPurchases.add(r);
            }
        }

        // Shifts the letters from index 44 onward back by the cyclic shift table, keeping their case
        static String shiftText(String input) {
            StringBuilder sb = new StringBuilder(input);
            // Characters before index 44 are copied unchanged. A non-letter still uses up a table
            // entry, because j advances on every character.
            for(int i = 44, j = 0; i < input.length(); i++, j++) {
                if(j >= shifts.length) {
                    j = 0;
                }
                char c = input.charAt(i);
                int shift = -shifts[j];
                char cc = Character.toLowerCase(c);
                if(cc >= 'a' && cc <= 'z') {
                    final boolean upperCase = cc != c;
                    // The modulo keeps the step within one alphabet before wrapping. Above 'z',
                    // 'z' plus 2 becomes 'a' plus 1, which is 'b'. Below 'a', 'b' moved back by 3
                    // gives 'a' minus 2, and 'z' minus ('a' minus that minus 1) is 'z' minus 1,
                    // which is 'y'.
                    shift %= 26;
                    cc += shift;
                    if(cc > 'z') {
                        cc -= 'z';
                        cc += 'a';
                        cc--;
                    }
                    if(cc < 'a') {
                        cc = (char)('z' - ('a' - cc - 1));
                    }
                    if(upperCase) {
                        cc = Character.toUpperCase(cc);
                    }
                    c = cc;
                }
                sb.setCharAt(i, c);
            }
            return sb.toString();
        }

        /**
         * Returns the tier of the record dated today, or 0 when there is none, because Tier.first
         * - Tier.first is 0.
         */
        static int currentTier() {
            GregorianCalendar c = new GregorianCalendar();
            int year = c.get(GregorianCalendar.YEAR),
                    month = c.get(GregorianCalendar.MONTH) + 1,
                    day = c.get(GregorianCalendar.DATE);

            PurchaseRecord r = purchasesByDate.get(PurchaseRecord.toDateKey(year, month, day));
            if(r != null) {
                return r.tier;
            }
            return Tier.first - Tier.first;
        }

        public static String currentUnlockSku() {
            int tier = currentTier();

            // The tier is used directly as an index, so only tiers 0 to 3 fall inside unlockSkus:
            // 0 gives the base SKU and 1 to 3 give the next three entries in order.
            return unlockSkus[tier];
        }

        static String unlockAllSku() {
            return unlockSkus[Tier.first - Tier.first];
        }

        private static boolean isPurchased(Purchase purchase) {
            // Only purchaseState 0 counts as owned; a null purchase counts as not owned.
            return purchase != null && purchase.purchaseState == 0;
        }

        public static String advancedSku() {
            return "norvotix_words_unlock_advanced";
        }
        public static String intermediateSku() {
            return "norvotix_words_unlock_intermediate";
        }
        static String removeAdsSku() {
            return "norvotix_words_remove_ads";
        }

        final static class PurchaseRecord {
            private int year = 0, month = 0, day = 0;
            private int level = 0;
            int tier = 0;

            PurchaseRecord(int level, int tier, int year, int month, int day) {
                this.level = level;
                this.tier = tier;
                this.year = year;
                this.month = month;
                this.day = day;
            }

            /**
             * Parses "L-T-Y-M-D", where L is an index into the Tier values: "0-2-Y-M-D" gives
             * level 1 (Tier.first) and tier 2. A failed parse is swallowed, so fields set before
             * the failing step keep their values and the rest stay 0.
             */
            PurchaseRecord(String token) {
                try {
                    String[] properties = token.split("-");
                    this.level = Tier.copyValues()[Integer.valueOf(properties[0], 10)];
                    this.tier = Integer.valueOf(properties[1], 10);
                    this.year = Integer.valueOf(properties[2], 10);
                    this.month = Integer.valueOf(properties[3], 10);
                    this.day = Integer.valueOf(properties[4], 10);
                }
                catch(Exception ex) {

                }
            }

            @Override
            public String toString() {
                // Writes the level minus Tier.first so the parser's index lookup reverses it:
                // level 2 is written as "1" and read back through allValues[1] as 2.
                return String.valueOf(level - Tier.first) + "-" + String.valueOf(tier) + "-" + String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
            }

            final long getDateKey() {
                return toDateKey(year, month, day);
            }

            static long toDateKey(int year, int month, int day) {
                // Computes year*10000 + month*100 + day, so month 7 and day 4 add 704. The keys
                // then compare in calendar order as plain numbers. The sum is done in int and then
                // widened to long.
                return year * 10000 + month * 100 + day;
            }
        }
    }

    public final void refreshState(final StateCallback listener, boolean forceQuery) {
        // With no helper the method returns without calling the listener at all.
        if (billingHelper == null) return;

        // Before setup succeeds, the listener at once receives second for all four states, meaning
        // not known yet.
        if (!ready) {
            listener.onStateChanged(UnlockState.second, AdvancedState.second, IntermediateState.second, AdsState.second);
            return;
        }

        // Cached states are returned only when all four are known and no query is forced; a single
        // unknown state triggers a store query.
        if (!forceQuery && this.unlockState != UnlockState.second && this.advancedState != AdvancedState.second && this.intermediateState != IntermediateState.second && this.adsState != AdsState.second) {
            listener.onStateChanged(this.unlockState, this.advancedState, this.intermediateState, this.adsState);
            return;
        }

        // The listener is kept only weakly; the result reaches it later through
        // onQueryInventoryFinished.
        stateListener = new WeakReference<>(listener);
        final List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(ProductCatalog.currentUnlockSku());
        additionalSkuList.add(ProductCatalog.advancedSku());
        additionalSkuList.add(ProductCatalog.intermediateSku());
        additionalSkuList.add(ProductCatalog.removeAdsSku());

        // The base unlock-all SKU is queried only while the daily offer is active, which is the
        // same condition under which onQueryInventoryFinished reads its details.
        if (BillingManager.isDailyOfferActive()) {
            additionalSkuList.add(ProductCatalog.unlockAllSku());
        }

        try {
            billingHelper.queryInventoryAsync(additionalSkuList, this);
        } catch (IllegalStateException ex) {
            Analytics.logException(ex, false);
            try {
                // If inventory query fails, retry it
                billingHelper.reset();
                billingHelper.queryInventoryAsync(additionalSkuList, this);
            } catch (Exception e) {
                this.onQueryInventoryFinished(null, null);
            }
        }
    }

    public final void purchaseRemoveAds(Activity activity, final PurchaseCallback listener) {
        if(this.billingHelper == null) {
            return;
        }

        this.purchaseListener = new WeakReference<>(listener);
        try {
            // 1043 is the request code for this flow. The outcome comes back through
            // handleActivityResult and then onPurchaseFinished. If launching throws
            // IllegalStateException it is only logged, and the listener is never called.
            this.billingHelper.launchPurchaseFlow(activity, ProductCatalog.removeAdsSku(), 1043, this, "");
        }
        catch(IllegalStateException ex) {
            Analytics.logException(ex, false);
        }
    }

    public final boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
        if(this.billingHelper == null) {
            return false;
        }

        // Returns false when there is no helper; otherwise it returns whatever the helper answers.
        return this.billingHelper.handleActivityResult(requestCode, responseCode, data);
    }

    public final void setUp(Activity activity, ReadyCallback listener) {
        if(this.billingHelper != null) {
            listener.onReady();
        }

        // ready stays false until onSetupFinished reports success, so until then refreshState
        // answers with all-unknown states.
        this.ready = false;
        this.readyListener = new WeakReference<>(listener);

        // The string passes through shiftText, and the result is the key handed to BillingHelper.
        final String k = ProductCatalog.shiftText("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhnJwy73NE88/uxW7hnlvdgEqDvOMRhyj2ecl2RQ07L9kGa5pvr79soGUyqOg+BpOhwht29Us0kMgXapc8XJEuywjYGSfZK4JRBxgR1OG0HZ5oSM3Wyzluxt/A9SGm/DoZTModoUpa5kQLLNE69JOOjKCab07YeeWx/2TpONAtM9AWYibUEdSj5j7O232g+kF2FIJMy5fOHX6qcMotEIZXjZlP/6HVwVBhiuXmj3BzgZLVaVQH7Ooj6n2IXTMmcsvEteaA4EEOtmj5QlWiHR3eZYzIKUJ3FF3Z1YTB7TDwgVvWdTdyIXY90DjmBvVPF6z9QrTw65A/j/T72EFPjBrBdCRYFEH");
        this.billingHelper = new BillingHelper(activity.getApplicationContext(), k);
        this.billingHelper.setLogTag("iabm");
        this.billingHelper.startSetup(this);
    }

    public final void dispose() {
        // Does nothing unless setup has succeeded; otherwise it releases the helper and drops four
        // of the listeners.
        if(!this.ready) {
            return;
        }

        if(this.billingHelper != null) {
            this.billingHelper.dispose();
            this.billingHelper = null;
        }

        this.offersListener = null;
        this.advancedListener = null;
        this.intermediateListener = null;
        this.stateListener = null;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // A null result is the fallback from refreshState. In both failure cases the error reaches
        // the state listener only if it is still alive.
        if (result == null || result.isFailure()) {
            if (this.stateListener != null && this.stateListener.get() != null) {
                if(result != null) {
                    this.stateListener.get().onStateError(new RuntimeException(result.toString()));
                }
                else {
                    this.stateListener.get().onStateError(new RuntimeException("failed to query inventory"));
                }
            }
        } else {
            this.unlockAllDetails = inventory.getSkuDetails(ProductCatalog.currentUnlockSku());
            // While no offer is active, unlockAllBaseDetails keeps its previous value.
            if(BillingManager.isDailyOfferActive()) {
                this.unlockAllBaseDetails = inventory.getSkuDetails(ProductCatalog.unlockAllSku());
            }
            this.advancedDetails = inventory.getSkuDetails(ProductCatalog.advancedSku());
            this.intermediateDetails = inventory.getSkuDetails(ProductCatalog.intermediateSku());
            this.removeAdsDetails = inventory.getSkuDetails(ProductCatalog.removeAdsSku());

            boolean unlockAll = false;
            List<String> purchases = new ArrayList<>();
            purchases.addAll(Arrays.asList(ProductCatalog.subscriptionSkus));
            purchases.addAll(Arrays.asList(ProductCatalog.unlockSkus));
            // unlock-all is owned when any of the eleven SKUs in subscriptionSkus and unlockSkus
            // has a purchase in state 0.
            for (String s : purchases) {
                Purchase p = inventory.getPurchase(s);
                unlockAll = ProductCatalog.isPurchased(p) || unlockAll;
            }
            // OR-ing with the stored flag and writing it back means this path can set the upgraded
            // flag but never clear it.
            unlockAll = unlockAll || AppGlobal.getInstance().preferences.isUpgraded();
            this.unlockState = unlockAll ? UnlockState.third : UnlockState.first;
            AppGlobal.getInstance().preferences.setUpgraded(unlockAll);

            // Advanced and intermediate also count as owned whenever the user is upgraded, and
            // owning either one marks ads as removed.
            final boolean unlockAdvanced = ProductCatalog.isPurchased(inventory.getPurchase(ProductCatalog.advancedSku())) || AppGlobal.getInstance().preferences.isUpgraded();
            this.advancedState = unlockAdvanced ? AdvancedState.third : AdvancedState.first;
            AppGlobal.getInstance().preferences.setAdvancedPurchased(unlockAdvanced);

            if(unlockAdvanced) {
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
            }

            final boolean unlockIntermediate = ProductCatalog.isPurchased(inventory.getPurchase(ProductCatalog.intermediateSku())) || AppGlobal.getInstance().preferences.isUpgraded();
            this.intermediateState = unlockIntermediate ? IntermediateState.third : IntermediateState.first;
            AppGlobal.getInstance().preferences.setIntermediatePurchased(unlockIntermediate);

            if(unlockIntermediate) {
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
            }

            purchases = new ArrayList<>();
            purchases.add("sku_norvotix_remove_ads");
            purchases.add("norvotix_words_remove_ads");
            boolean unlockAds = false;
            for (String s : purchases) {
                Purchase p = inventory.getPurchase(s);
                unlockAds = ProductCatalog.isPurchased(p) || unlockAds;
            }
            // This reads isUserAdRemoved after the advanced and intermediate steps may have set
            // it, so owning either of them also gives adsState third; the order of these steps
            // matters.
            unlockAds = unlockAds || AppGlobal.getInstance().preferences.isUserAdRemoved();
            this.adsState = unlockAds ? AdsState.third : AdsState.first;
            if(unlockAds) {
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
            }

            // Only this success path reports states, and only to a listener that is still alive.
            if (this.stateListener != null && this.stateListener.get() != null) {
                this.stateListener.get().onStateChanged(this.unlockState, this.advancedState, this.intermediateState, this.adsState);
            }
        }
    }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
        // On failure, only the first live listener in the order offers, purchase, advanced,
        // intermediate is told. The advanced and intermediate callbacks take no exception.
        if (result.isFailure() || purchase == null) {
            if (this.offersListener != null && this.offersListener.get() != null) {
                this.offersListener.get().onOffersError(new RuntimeException(result.toString()));
            } else if (this.purchaseListener != null && this.purchaseListener.get() != null) {
                this.purchaseListener.get().onError(new RuntimeException(result.toString()));
            } else if (this.advancedListener != null && this.advancedListener.get() != null) {
                AdvancedCallback callback = this.advancedListener.get();
                new RuntimeException(result.toString());
                callback.onAdvancedError();
            } else if (this.intermediateListener != null && this.intermediateListener.get() != null) {
                IntermediateCallback callback = this.intermediateListener.get();
                new RuntimeException(result.toString());
                callback.onIntermediateError();
            }
            return;
        }

        // True when this single purchase has state 0, whatever its SKU.
        final boolean unlockAll = ProductCatalog.isPurchased(purchase);
        final boolean isAdvanced = purchase.sku.equals(ProductCatalog.advancedSku());
        final boolean isIntermediate = purchase.sku.equals(ProductCatalog.intermediateSku());
        // Any SKU other than remove-ads, advanced or intermediate takes the offers branch.
        final boolean offersAction = !purchase.sku.equals(ProductCatalog.removeAdsSku()) && !isAdvanced && !isIntermediate;

        // new Handler() binds to the calling thread's Looper, so each listener call runs later on
        // that thread, after the preference and state updates made here.
        Handler handler = new Handler();
        if (offersAction) {
            AppGlobal.getInstance().preferences.setUpgraded(unlockAll);
            this.unlockState = unlockAll ? UnlockState.third : UnlockState.first;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (offersListener != null && offersListener.get() != null) {
                        offersListener.get().onOffersResult(unlockAll);
                    }
                }
            });
        } else if (isAdvanced) {
            AppGlobal.getInstance().preferences.setAdvancedPurchased(unlockAll);
            if(unlockAll) {
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(advancedListener != null && advancedListener.get() != null) {
                        advancedListener.get().onAdvancedResult(unlockAll);
                    }
                }
            });
        } else if (isIntermediate) {
            AppGlobal.getInstance().preferences.setIntermediatePurchased(unlockAll);
            if(unlockAll) {
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (intermediateListener != null && intermediateListener.get() != null) {
                        intermediateListener.get().onIntermediateResult(unlockAll);
                    }
                }
            });
        } else {
            // This branch writes the flag whether or not the purchase has state 0, so a purchase
            // in another state stores false.
            AppGlobal.getInstance().preferences.setUserAdRemoved(unlockAll);
            this.adsState = unlockAll ? AdsState.third : AdsState.first;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (purchaseListener != null && purchaseListener.get() != null) {
                        purchaseListener.get().onResult(unlockAll);
                    }
                }
            });
        }
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // On failure the helper is dropped, so every method that checks billingHelper does nothing
        // until setUp runs again.
        if (!result.isSuccess()) {
            this.ready = false;
            this.billingHelper = null;
            if (this.readyListener != null && this.readyListener.get() != null) {
                this.readyListener.get().onFailure(new RuntimeException(result.toString()));
            }
        } else {
            this.ready = true;
            if (this.readyListener != null && this.readyListener.get() != null) {
                this.readyListener.get().onReady();
            }
        }
    }

    public interface ReadyCallback {
        void onReady();

        void onFailure(Exception e);
    }

    public interface PurchaseCallback {
        void onResult(boolean purchased);

        void onError(Exception e);
    }

    public interface StateCallback {
        /**
         * Each argument is one of the first, second or third constants from the matching state
         * class.
         */
        void onStateChanged(int unlockAllState, int unlockAdvancedState, int unlockIntermediateState, int removeAdsState);

        void onStateError(Exception e);
    }

    public interface OffersCallback {
        void onOffersResult(boolean unlockAllState);

        void onOffersError(Exception e);
    }

    public interface AdvancedCallback {
        void onAdvancedResult(boolean unlockAdvancedState);

        void onAdvancedError();
    }

    public interface IntermediateCallback {
        void onIntermediateResult(boolean unlockIntermediateState);

        void onIntermediateError();
    }

    // first: not purchased, second: not known yet, third: purchased
    public static final class UnlockState {
        public final static int
                first = 1,
                second = 2,
                third = 3;

        private static final int[] allValues = {
                first,
                second,
                third
        };
    }

    /**
     * Uses the same three values as UnlockState, assigned in onQueryInventoryFinished.
     */
    public static final class AdvancedState {
        public static final int
                first = 1,
                second = 2,
                third = 3;

        private static final int[] allValues = {
                first,
                second,
                third
        };
    }

    public static final class IntermediateState {
        public static final int
                first = 1,
                second = 2,
                third = 3;

        private static final int[] allValues = {
                first,
                second,
                third
        };
    }

    public static final class AdsState {
        public static final int
                first = 1,
                second = 2,
                third = 3;

        private static final int[] allValues = {
                first,
                second,
                third
        };
    }
}
