/*
 * Builds a dialog panel that hosts an ad view from the shared ad manager, plus main, secondary and
 * close buttons that report clicks by tag to the listener held in listenerRef. createContentView
 * picks one of two layouts from the ad provider type. refreshAd then places the ad view into the
 * card, and onResume calls it again; adBound stops a second placement while one is shown. When a
 * provider is present, the ad view's own text children are looked up and restyled. The destroy
 * callbacks clear the click listener's back reference and drop the held view fields.
 */
package unnamed;

import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class GameInfoFragment extends TouchDialogFragment {
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView caption;
    private Button actionButton;
    private ImageView badgeIcon;

    private View adContainer;
    private FrameLayout adFrame;

    private View imageFrame;
    private View textFrame;
    private View adView;

    private CardView adCard;

    private View favoriteButton, secondaryButton;
    private InfoClickListener clickHandler;

    /**
     * Holds its fragment weakly, so a click that arrives after onDestroyView cleared the reference
     * returns without doing anything. The view's tag picks the action: 0 is main, 1 is secondary
     * and 2 is refresh; any other tag is ignored.
     */
    static final class InfoClickListener implements View.OnClickListener {
        final WeakReference<GameInfoFragment> owner;

        public InfoClickListener(final GameInfoFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onClick(View v) {
            if (owner.get() == null) {
                return;
            }

            final GameInfoFragment self = owner.get();

            switch ((Integer) v.getTag()) {
                case 0:
                    self.listenerRef.get().onMainButtonClick(self.position);
                    return;

                case 1:
                    self.listenerRef.get().onSecondaryButtonClick(self.position);
                    return;

                case 2:
                    self.listenerRef.get().onRefresh();
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * True once an ad view sits in the card; refreshAd returns early while it is set, and
     * bindViews and the destroy callbacks reset it.
     */
    private boolean adBound = false;

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup root) {
        // Defaults to the large layout, so that layout also stays selected if reading the ad
        // manager throws.
        boolean largeAd = true;

        try {
            final AdManager adManager = AppGlobal.getInstance().adManager;
            largeAd = (adManager.adProvider != null && adManager.adProvider instanceof FacebookNativeAdProvider);

        } catch (Exception ignored) {
        }

        final int resourceId = largeAd ? R.layout.fragment_info_panelG : R.layout.fragment_info_panel;
        final View shadow = inflater.inflate(resourceId, root, false);

        clickHandler = new InfoClickListener(this);

        adView = null;
        // adCard must be found before refreshAd runs, since refreshAd clears and fills it.
        adCard = shadow.findViewById(R.id.panel_layout);
        refreshAd();

        favoriteButton = shadow.findViewById(R.id.button_main);
        favoriteButton.setTag(0);
        favoriteButton.setOnClickListener(clickHandler);

        secondaryButton = shadow.findViewById(R.id.button_secondary);
        secondaryButton.setTag(1);
        secondaryButton.setOnClickListener(clickHandler);

        favoriteButton.setOnTouchListener(touchListener);
        secondaryButton.setOnTouchListener(touchListener);

        final View closeButton = shadow.findViewById(R.id.button_close);
        closeButton.setTag(2);
        closeButton.setOnClickListener(clickHandler);

        if (!LayoutUtils.isLandscape(getActivity())) {
            closeButton.setVisibility(View.GONE);
        }

        return shadow;
    }

    private void bindViews(View container) {
        // Cleared here and set again by refreshAd only after the ad view has been added to the
        // card.
        adBound = false;

        adContainer = container.findViewById(R.id.ad_layout);
        adFrame = container.findViewById(R.id.ad_container);
        imageFrame = container.findViewById(R.id.button_image_layout);
        textFrame = container.findViewById(R.id.button_text_layout);
        icon = container.findViewById(R.id.button_image);
        title = container.findViewById(R.id.text_main);
        subtitle = container.findViewById(R.id.text_second);
        caption = container.findViewById(R.id.detail_textview);
        actionButton = container.findViewById(R.id.button_action);
        badgeIcon = container.findViewById(R.id.button_badge);
    }

    private void refreshAd() {
        if (adBound) {
            return;
        }

        final AdManager adManager = AppGlobal.getInstance().adManager;

        // When the manager is not ready, the ad area is hidden rather than removed, and adBound
        // stays false so the next onResume tries again.
        if (!adManager.isReady()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.INVISIBLE);
            }

            adBound = false;
            return;
        }

        adView = adManager.getAdView(getActivity());

        // Restyling needs both a provider and a view, because applyTextStyle looks up its text
        // fields inside adView.
        if (adManager.hasProvider() && adView != null) {
            applyTextStyle();
        }

        // Any previous ad view is removed first, so the card holds at most the one view added
        // below.
        adCard.removeAllViews();

        if (adView != null) {
            adCard.addView(adView);

            adBound = true;

            adCard.invalidate();

        } else {
            adBound = false;
        }
    }

    private void applyTextStyle() {
        // Resolves the text fields from the ad view itself, so the style below applies to the ad's
        // own texts; title, subtitle and caption must exist in that view.
        bindViews(adView);

        final int screenLayout = getActivity().getResources().getConfiguration().screenLayout;

        final int color = LayoutUtils.getColorCompat(getResources() , R.color.black_alpha90);
        title.setTextColor(color);
        subtitle.setTextColor(color);
        caption.setTextColor(color);
        // The sizes come from dimension resources already in pixels, so COMPLEX_UNIT_PX keeps them
        // from being scaled a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fonts_size_extra_large));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fonts_size_medium_x));
        caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fonts_size_medium_x));
    }

    @Override
    public final void onPause() {
        super.onPause();

        AppGlobal.getInstance();
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshAd();

        // pendingLoad on the ad manager is raised only when an ad view was placed in this pass or
        // an earlier one.
        if (adBound) {
            AppGlobal.getInstance().adManager.pendingLoad = true;
        }

        AppGlobal.getInstance();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (clickHandler != null) {
            // Clearing the weak reference turns any later click on the old buttons into a no-op.
            clickHandler.owner.clear();
            clickHandler = null;
        }

        adBound = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        adBound = false;

        // adContainer is cast to RelativeLayout, so the view with that id has to be one.
        if (adContainer != null) {
            ((RelativeLayout) adContainer).removeAllViews();
        }

        icon = null;
        badgeIcon = null;

        adContainer = null;
        adFrame = null;
        actionButton = null;
        title = null;
        subtitle = null;
        caption = null;

        favoriteButton = null;
        secondaryButton = null;
    }
}
