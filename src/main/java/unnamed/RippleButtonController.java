/*
 * Drives the checked and touch feedback of a button made of a RippleCardView holding a
 * RippleImageView. The card's ripple helper animates a background color and reports each step
 * through onRipple, which replays it as a ripple on the image; touch start and end switch the
 * image ripple mode. All three collaborators are held weakly, so methods that use the card or
 * image first check they still exist and return otherwise. When shouldFinish is set, the end of an
 * animation posts onFinished to the callback instead of calling it inline.
 */
package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;

public final class RippleButtonController implements RippleCardView.RippleListener, RippleHelper.TouchAnimListener {

    /**
     * 255 / 5 is integer division giving 51, so the alphas are 51 * 3 = 153, round(51 * 2.5f) =
     * round(127.5) = 128, and 51 * 1 = 51.
     */
    private final static int alphaHigh = Math.round((255 / 5) * 3); //60%
    private final static int alphaMid = Math.round((255 / 5) * 2.5f); //50%
    private final static int alphaLow = Math.round((255 / 5) * 1); //20%
    private final WeakReference<RippleCardView> cardRef;
    private final WeakReference<RippleImageView> imageRef;
    private final WeakReference<RippleCallback> listenerRef;
    /**
     * Chooses which branch animateTo takes and whether the image starts in transparent ripple
     * mode.
     */
    private final boolean transparentMode;
    /**
     * False unless set by a caller; only then does onAnimationEnd notify the callback.
     */
    boolean shouldFinish;

    public interface RippleCallback {
        void onFinished();
    };

    public RippleButtonController(RippleCallback listener, RippleCardView card, RippleImageView image, boolean transparentAtStart) {
        listenerRef = new WeakReference<>(listener);
        cardRef = new WeakReference<>(card);
        imageRef = new WeakReference<>(image);
        // The card reports touch start and end to this controller from construction on.
        card.setTouchAnimListener(this);
        card.setTouchColorRes(R.color.black_20);
        transparentMode = transparentAtStart;
        image.setRippleMode(transparentAtStart ? RippleImageView.RippleMode.RM_TRANSPARENT : RippleImageView.RippleMode.RM_NONE);
    }

    public int getImageId() {
        // Returns 0 once the image view has been collected.
        if (imageRef.get() != null)
            return imageRef.get().getId();
        else return 0;
    }

    /**
     * Applies the state immediately without animation; both branches give the card the same
     * background color.
     */
    public void setChecked(boolean checked) {
        RippleCardView card = cardRef.get();
        RippleImageView image = imageRef.get();
        if (card == null || image == null)
            return;
        if (checked) {
            image.setRippleMode(RippleImageView.RippleMode.RM_TRANSPARENT);
            image.setRippleInAlpha(alphaMid);
            image.setRippleColorRes(2131034174);
            image.startRipple(0, 0, 0);
            card.setCardBackgroundColor(LayoutUtils.getColorCompat(card.getContext(), 2131034173));
            image.invalidate();
        } else {
            image.setRippleMode(RippleImageView.RippleMode.RM_CLIP);
            card.setCardBackgroundColor(LayoutUtils.getColorCompat(card.getContext(), 2131034173));
        }

    }

    /**
     * Animates over 1000 ms; the color pair and whether ripple steps are forwarded depend on
     * transparentMode and the target state.
     */
    public void animateTo(boolean checked) {
        RippleCardView card = cardRef.get();
        RippleImageView image = imageRef.get();
        if (card == null || image == null)
            return;
        // Both ends default to transparent and the listener to null, so a branch that sets neither
        // animates nothing visible.
        int from = android.R.color.transparent, to = android.R.color.transparent;
        RippleButtonController listener = null;
        if (transparentMode) {
            image.setRippleMode(RippleImageView.RippleMode.RM_TRANSPARENT);
            if (checked) {
                image.setRippleInAlpha(alphaHigh);
                image.setRippleColorRes(2131034172);
                from = to = 2131034171;
                listener = this;
            } else {
                image.setRippleInAlpha(alphaMid);
                image.setRippleColorRes(2131034174);
                from = to = 2131034173;
                listener = this;
            }
        } else {
            image.setRippleMode(RippleImageView.RippleMode.RM_CLIP);
            if (checked) {
                from = android.R.color.transparent;
                to = android.R.color.white;
                listener = this;
            } else {
                // Here the listener stays null, so the card animates its color without forwarding
                // ripple steps to the image.
                from = to = 2131034173;
            }
        }
        // Stores a weak reference even when the listener is null.
        card.rippleListener = new WeakReference<>(listener);
        card.rippleHelper.animateColor(from, to, 1000, listener, false);
    }

    @Override
    public void onRipple(int
                                 colorFrom, int colorTo, int length, int alpha
    ) {
        RippleImageView image = imageRef.get();
        if (image != null) {
            // The length is clamped to at least 1, so 0 or a negative length becomes 1.
            image.startRipple(colorFrom, colorTo, Math.max(1, length));
            image.setRippleOutAlpha(alpha);
            image.invalidate();
        }
    }

    @Override
    public void onTouchAnimStart() {
        RippleImageView image = imageRef.get();
        RippleCardView card = cardRef.get();
        if (image == null || card == null)
            return;
        image.setRippleMode(RippleImageView.RippleMode.RM_TRANSPARENT);
        image.setRippleColorRes(R.color.fel_blue);
        image.setRippleInAlpha(alphaLow);
        card.setTouchRippleListener(this);
    }

    @Override
    public void onTouchAnimEnd() {
        RippleImageView image = imageRef.get();
        if (image == null)
            return;
        // Turning the ripple off and redrawing clears the touch ripple from the image.
        image.setRippleMode(RippleImageView.RippleMode.RM_NONE);
        image.invalidate();
    }

    @Override
    public void onAnimationStart(Animation p1) {
        RippleImageView image = imageRef.get();
        if (image != null)
            image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation p1) {
        // Posting defers onFinished until after the current animation callback returns.
        if (shouldFinish)
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The callback may have been collected by the time the post runs, so it is
                    // checked again here.
                    if (listenerRef.get() != null) listenerRef.get().onFinished();
                }

            });
    }

    @Override
    public void onAnimationRepeat(Animation p1) {
    }

}
