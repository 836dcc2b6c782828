/*
 * Draws a bitmap on top of the normal ProgressBar drawing and slides it along the bar to match the
 * progress value. onSizeChanged decodes and scales the image to fit the view, then recomputes the
 * offset. setProgress starts a 500 ms ProgressAnimation. The animation feeds an interpolated
 * progress into updateImageOffset on each frame and redraws. onDraw places the image imageOffset
 * pixels from the left edge, or from the right edge in a right-to-left layout.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import com.norvotix.base.R;

import unnamed.LayoutUtils;

public class GProgressBar extends ProgressBar {

    static final class ProgressAnimation extends Animation {
        /**
         * Held weakly, so a running animation does not keep the bar alive. Frames after the bar is
         * collected do nothing.
         */
        final WeakReference<GProgressBar> barRef;
        int fromProgress;
        int toProgress;
        public ProgressAnimation(GProgressBar bar) {
            barRef = new WeakReference<GProgressBar>(bar);

            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());

            fromProgress = 0;
            toProgress = 0;
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected final void applyTransformation(float phaseRatio, Transformation transformation) {
            GProgressBar bar = barRef.get();
            if (bar == null) {
                return;
            }

            // Passes the start value plus the fraction of the distance covered so far. From 20 to
            // 60 at phase 0.5, this gives 20 + 20, drawn at progress 40.
            bar.updateImageOffset(fromProgress, phaseRatio * (toProgress - fromProgress));
            bar.invalidate();
        }
    }

    private Bitmap progressImage;
    private ProgressAnimation progressAnimation;
    private int progressImageResId;
    /**
     * Pixel distance of the image from the bar's start edge, recomputed by updateImageOffset.
     */
    private int imageOffset;
    /**
     * Stays null until the first non-empty size. Until then, image loading is deferred to
     * onSizeChanged.
     */
    private Rect bounds;
    private boolean isRtl;

    @TargetApi(21)
    public GProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public GProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        progressImage = null;
        progressImageResId = R.drawable.progress_image_green;

        bounds = null;
        imageOffset = 0;

        progressAnimation = new ProgressAnimation(this);
        isRtl = LayoutUtils.isViewRtl(this);
    }

    /**
     * A negative id clears the image. A valid id loads at once only if a size is already known;
     * otherwise onSizeChanged loads it later.
     */
    public void setProgressImageResId(int resId) {
        progressImageResId = resId;

        if (bounds != null && resId >= 0) {
            loadProgressImage(bounds, resId);
        } else {
            progressImage = null;
        }
    }

    // <editor-fold> Progress Animation
    @Override
    public synchronized void setProgress(int progress) {
        int currentProgress = getProgress();

        super.setProgress(progress);

        // Calls made before init has run find progressAnimation null and take the immediate
        // branch. An unchanged value also skips the animation and just repositions the image.
        if (progressAnimation != null && currentProgress != progress) {
            ProgressAnimation animation = progressAnimation;
            animation.fromProgress = currentProgress;
            animation.toProgress = progress;

            startAnimation(progressAnimation);
        } else {
            clearAnimation();

            updateImageOffset(progress, 0);
            invalidate();
        }
    }
    // </editor-fold>

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progressImage != null) {
            if (isRtl) {
                // In a right-to-left layout the offset is measured from the right edge. For width
                // 500, offset 225 and image width 50, the image is drawn at x 225.
                canvas.drawBitmap(progressImage, getWidth() - imageOffset - progressImage.getWidth(), 0, null);
            } else {
                canvas.drawBitmap(progressImage, imageOffset, 0, null);
            }
        }
    }

    // <editor-fold> Internal logic
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Empty sizes are ignored, so the last loaded image and bounds are kept.
        if (w <= 0 || h <= 0) {
            return;
        }

        if (w != oldw || h != oldh) {
            bounds = new Rect(0, 0, w, h);
            if (progressImageResId >= 0) {
                loadProgressImage(bounds, progressImageResId);
            } else {
                progressImage = null;
            }

            updateImageOffset(getProgress(), 0);
        }
    }

    private void loadProgressImage(Rect bounds, int imageResId) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), imageResId);
        // Uses the smaller of the two scale factors, so the image fits both dimensions with its
        // aspect ratio kept. For bounds 500x20 and an image 100x40, the scale is min(5, 0.5) =
        // 0.5, giving 50x20.
        float scale = Math.min((float) bounds.width() / image.getWidth(), (float) bounds.height() / image.getHeight());
        Rect imageRect = new Rect(0, 0, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale));

        progressImage = Bitmap.createScaledBitmap(image, imageRect.width(), imageRect.height(), false);
    }

    private void updateImageOffset(int progress, float offset) {
        int max = getMax();
        // max of 0 would divide by zero in computeOffset, so the offset is pinned to 0.
        if (max <= 0 || getWidth() <= 0) {
            imageOffset = 0;
        } else {
            int imageWidth = (progressImage != null) ? progressImage.getWidth() : 0;
            // progress + offset may be fractional during an animation, so the image moves smoothly
            // between whole progress steps.
            imageOffset = computeOffset(progress + offset, max, getWidth(), imageWidth);
        }
    }

    private static int computeOffset(float progress, float max, float width, float imageWidth) {
        // Maps progress 0..max onto 0..width-imageWidth, e.g. max 10, width 500, image 50:
        // progress 5 gives 250-25=225.
        return Math.round((progress / max) * width - progress * (imageWidth / max));
    }
    // </editor-fold>
}
