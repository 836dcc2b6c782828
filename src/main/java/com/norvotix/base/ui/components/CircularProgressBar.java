/*
 * Draws a ProgressBar as a ring: a full-circle track plus a progress arc that starts at the top.
 * The arc runs clockwise, or counterclockwise when LayoutUtils.isViewRtl was true at construction.
 * setProgress updates the value at once but animates the arc, with ProgressAnimation calling
 * updateSweep and invalidate on each frame; without a change, or before configure runs, the arc
 * jumps straight to the new value. onSizeChanged works out the arc bounds, the sweep and text
 * sizes that fit the inner width. onDraw then draws the ring plus the inner content chosen by
 * innerLayoutType, and indeterminate mode uses the plain ProgressBar drawing.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.LayoutUtils;
import unnamed.R;

public class CircularProgressBar extends ProgressBar {
    InnerLayoutType innerLayoutType;
    private Bitmap centerBitmap;

    public enum InnerLayoutType {
        ILT_EMPTY,
        ILT_PROGRESS_TEXT,
        ILT_IMAGE_PROGRESS
    }

    private ProgressAnimation animation;
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint primaryTextPaint;
    private Paint secondaryTextPaint;
    private Paint bitmapPaint;
    private RectF arcBounds;
    private String subtitle;
    /**
     * Read once in configure, so later direction changes are not picked up.
     */
    private boolean rtl;

    private int progressColor;
    private int trackColor;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int strokeWidth;
    private int innerWidth;
    private int startAngle;
    /**
     * Holds the arc length in degrees, at most 360, as set by updateSweep.
     */
    private int progressSweep;

    /**
     * Holds the theme text sizes after fitTextSize shrinks them to the inner width; they equal the
     * theme sizes until the first size change.
     */
    private int scaledPrimaryTextSize;
    private int scaledSecondaryTextSize;
    private int primaryTextSize;
    private int secondaryTextSize;
    private int textSpacing;

    public void setInnerLayoutType(InnerLayoutType type) {
        innerLayoutType = type;
    }

    public CircularProgressBar(Context context) {
        super(context);
        configure(context, null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configure(context, attributeSet, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        configure(context, attributeSet, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressBar(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        configure(context, attributeSet, defStyle);
    }

    private void configure(Context context, AttributeSet attributeSet, int defStyle) {
        progressSweep = 0;
        // Canvas angles start at 3 o'clock and grow clockwise, so 270 puts the arc's start at the
        // top.
        startAngle = 270;

        animation = new ProgressAnimation(this);
        arcBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        innerWidth = 0;

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircularProgressBar, defStyle, 2131689893);

        // styleable indices: 3 layout type, 8 stroke width, 2 text spacing, 5 progress color, 0 track color,
        // 4 primary text color, 7 secondary text color, 6 secondary text, 1 bitmap
        innerLayoutType = InnerLayoutType.values()[typedArray.getInt(3, 0)];
        strokeWidth = typedArray.getDimensionPixelSize(8, getResources().getDimensionPixelSize(2131099888));
        textSpacing = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(2131099810));
        progressColor = typedArray.getColor(5, LayoutUtils.getColorCompat(context, 2131034158));
        trackColor = typedArray.getColor(0, LayoutUtils.getColorCompat(context, 2131034176));
        primaryTextColor = typedArray.getColor(4, progressColor);
        secondaryTextColor = typedArray.getColor(7, LayoutUtils.getColorCompat(context, 2131034280));
        subtitle = typedArray.getString(6);
        // onDraw reads this bitmap's size in ILT_IMAGE_PROGRESS, so that mode needs a drawable
        // here.
        centerBitmap = LayoutUtils.drawableToBitmap(typedArray.getDrawable(1));
        typedArray.recycle();

        TypedValue primaryResource = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, primaryResource, true);
        TypedArray primaryArray = context.obtainStyledAttributes(primaryResource.data, new int[]{ android.R.attr.textSize });
        // Falls back to -1 when the appearance has no size; fitTextSize returns any size of 8 or
        // less as given.
        primaryTextSize = primaryArray.getDimensionPixelSize(0, -1);
        primaryArray.recycle();

        TypedValue secondaryResource = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, secondaryResource, true);
        TypedArray secondaryArray = context.obtainStyledAttributes(secondaryResource.data, new int[] { android.R.attr.textSize });
        secondaryTextSize = secondaryArray.getDimensionPixelSize(0, -1);
        secondaryArray.recycle();

        scaledPrimaryTextSize = primaryTextSize;
        scaledSecondaryTextSize = secondaryTextSize;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round caps; the track is a full circle and has no ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);

        primaryTextPaint = new Paint();
        primaryTextPaint.setAntiAlias(true);
        primaryTextPaint.setStyle(Paint.Style.FILL);
        primaryTextPaint.setColor(primaryTextColor);

        secondaryTextPaint = new Paint();
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setStyle(Paint.Style.FILL);
        secondaryTextPaint.setColor(secondaryTextColor);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        rtl = LayoutUtils.isViewRtl(this);
    }

    @Override
    public synchronized void setProgress(int progress) {
        final int oldProgress = getProgress();
        super.setProgress(progress);

        // animation is null until configure runs, so calls made before then take the else branch
        // and only set the sweep.
        if ((animation != null) && (oldProgress != progress)) {
            animation.animate(oldProgress, progress, getMax());
            startAnimation(animation);
        }
        else { // no animation
            clearAnimation();
            updateSweep(progress, 0);
            invalidate();
        }
    }

    @Override
    public synchronized void setMax(int max) {
        // Ignores a max of 0 or less, so this setter never lets a zero reach the divisions by
        // getMax in animate and onDraw.
        if (max <= 0) {
            return;
        }
        super.setMax(max);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (isIndeterminate()) {
            super.onDraw(canvas);
            return;
        }

        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // A negative sweep draws counterclockwise from the same start.
        canvas.drawArc(arcBounds, startAngle, (rtl ? -1 : +1) * progressSweep, false, progressPaint);

        switch(innerLayoutType) {
            case ILT_PROGRESS_TEXT: {
                // Draws the subtitle field, which onSizeChanged sets to "topics" when the layout
                // gives none.
                String primaryText = String.format(LayoutUtils.getCurrentLocale(), "%d/%d", getProgress(), getMax());
                primaryTextPaint.setTextSize(scaledPrimaryTextSize);
                Rect rect = new Rect();
                primaryTextPaint.getTextBounds(primaryText, 0, primaryText.length(), rect);
                // Integer division centres the baseline on the text height. Example: a view 200
                // high with text 40 high gives 120, and the subtitle baseline is one text height
                // lower, at 160.
                float primY = (getHeight() + rect.height()) / 2;
                float primX = (getWidth() - rect.width()) / 2;
                canvas.drawText(primaryText, primX, primY, primaryTextPaint);
                float secY = primY + rect.height();
                secondaryTextPaint.setTextSize(scaledSecondaryTextSize);
                secondaryTextPaint.getTextBounds(subtitle, 0, subtitle.length(), rect);
                float secX = (getWidth() - rect.width()) / 2;
                canvas.drawText(subtitle, secX, secY, secondaryTextPaint);
                break;
            }
            case ILT_IMAGE_PROGRESS: {
                final RectF srcRect = new RectF(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
                // Places the bitmap in the top 60% of the view, inset by 2.3 stroke widths, scaled
                // to fit and centred. Example: a stroke of 10 gives a 23 px inset.
                final int p = (int)(strokeWidth * 2.3);
                final RectF dstRect = new RectF(p, p, getWidth() - p, (int)(0.6f * getHeight()));
                Matrix matrix = new Matrix();
                matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(centerBitmap, matrix, bitmapPaint);
                char percentChar = '%';
                try {
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(LayoutUtils.getCurrentLocale());
                    if (symbols != null) {
                        percentChar = symbols.getPercent();
                    }
                } catch (Exception ignored) { }
                Locale locale = LayoutUtils.getCurrentLocale();
                // Rounds up, so 1 of 3 shows 34. The symbol comes from the locale when
                // DecimalFormatSymbols supplies one, and is '%' otherwise.
                String primaryText = String.format(locale, "%d%s", (int)Math.ceil(getProgress() * 1.0 / getMax() * 100), Character.toString(percentChar));
                // The percentage uses the secondary paint's color at the primary scaled size.
                secondaryTextPaint.setTextSize(scaledPrimaryTextSize);
                Rect rect = new Rect();
                secondaryTextPaint.getTextBounds(primaryText, 0, primaryText.length(), rect);
                float primX = (getWidth() - rect.width()) / 2;
                float primDy = 0.6f * getHeight();
                // The baseline is the larger of two values. The first is the centre of the band
                // between 60% height and the lower stroke, plus half the text height; the second
                // is the bitmap band's bottom plus the text height and spacing. Example: height
                // 200, stroke 10, text 30 and spacing 8 give 165 against 158, so 165.
                float primY = Math.max(primDy + (getHeight() - strokeWidth * 2 - primDy) / 2f + (rect.height() / 2), primDy + rect.height() + textSpacing);
                canvas.drawText(primaryText, primX, primY, secondaryTextPaint);
                break;
            }
            // ILT_EMPTY falls through to default and draws only the ring.
            case ILT_EMPTY: { }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size leaves the bounds and text sizes as they were.
        if (w <= 0 || h <= 0) return;

        if ((w != oldw) || (h != oldh)) {
            // Example: w 200 and stroke 10 give innerWidth 160, and the subtitle may use 80% of
            // that, 128.
            innerWidth = w - (strokeWidth * 4);
            // Insets by half the stroke so the stroke lies inside the view: a stroke of 10 gives
            // bounds 5 to 195 on a 200 px view.
            int offset = Math.round(strokeWidth / 2f);
            arcBounds = new RectF(offset, offset, w - offset, h - offset);
            updateSweep(getProgress(), 0);
            // Sized against the fixed sample, not the live progress text.
            scaledPrimaryTextSize = fitTextSize(primaryTextPaint, innerWidth, primaryTextSize, "10/100");
            // The field itself takes the fallback, as onDraw draws it.
            if (subtitle == null || subtitle.isEmpty()) {
                subtitle = "topics";
            }
            scaledSecondaryTextSize = fitTextSize(secondaryTextPaint, (int)(innerWidth * 0.8f), secondaryTextSize, subtitle);
        }
    }

    /**
     * Lowers the size by 1 until the text's bounds fit the width, and stops at 8 or less even if
     * the text is still too wide. The paint keeps the last size tried, which onDraw overrides
     * before drawing.
     */
    private static int fitTextSize(Paint paint, int width, int textSize, String text) {
        boolean done = false;
        while (!done) {
            if (textSize <= 8) {
                break;
            }
            Rect rect = new Rect();
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), rect);
            if (rect.width() > width) {
                --textSize;
            } else {
                done = true;
            }
        }
        return textSize;
    }

    private void updateSweep(int progress, float value) {
        final int max = getMax();
        // A max of 0 or less, or a zero width, gives no sweep. Example: progress 25 of 100 is 90
        // degrees.
        if ((max > 0) && (getWidth() > 0)) {
            // value adds the animated fraction. Example: progress 20 plus 15, with max 100, gives
            // 126 degrees.
            progressSweep = Math.min(360, Math.round(((progress + value) / max) * 360));
            return;
        }
        progressSweep = 0;
    }

    /**
     * Holds the bar weakly so a running animation does not keep it reachable. As animate sets
     * them, fromAngle and toAngle store progress values and angleDelta stores the max.
     */
    static final class ProgressAnimation extends Animation {
        final WeakReference<CircularProgressBar> barRef;
        int angleDelta;
        int fromAngle;
        int toAngle;

        public ProgressAnimation(CircularProgressBar progressBar) {
            barRef = new WeakReference<>(progressBar);
            setDuration(2000);
            setInterpolator(new AccelerateDecelerateInterpolator());
            fromAngle = 0;
            toAngle = 0;
        }

        final void animate(int fromProgress, int toProgress, int max) {
            fromAngle = fromProgress;
            toAngle = toProgress;
            angleDelta = max;
            // Duration scales with the share of the range covered, 2000 ms for the whole range.
            // Example: 10 to 60 of 100 is 0.5, giving 1000 ms; 10 to 30 gives 400, which is raised
            // to 1000.
            final float percentage = Math.abs(toProgress - fromProgress) / (1.0f * angleDelta);
            final int duration = Math.round(percentage * 2000);
            // Set a 1000ms as a fair minimum duration
            setDuration(Math.max(1000, duration));
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
            final CircularProgressBar progressBar = barRef.get();
            if (progressBar == null) {
                // The bar has been collected, so the frame does nothing.
                return;
            }
            // Example: animating 10 to 60 at interpolated time 0.5 gives a delta of 25, drawn as
            // progress 35.
            final float delta = interpolatedTime * (toAngle - fromAngle);
            progressBar.updateSweep(fromAngle, delta);
            progressBar.invalidate();
        }
    }
}
