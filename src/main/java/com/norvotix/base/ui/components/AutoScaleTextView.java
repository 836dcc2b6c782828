/*
 * Shrinks a TextView's text until it fits the view's content box and line limit, stepping down
 * from a maximum in 2 px steps to a minimum. At the minimum it can cut the last visible line with
 * "...". Text changes reset the size to the maximum and set needsResize, size changes also set it,
 * and onLayout then runs resizeText. For views with an Integer tag, the chosen size goes into one
 * of two static maps, picked by orientation and shared by all instances, and is reused without
 * measuring; clearCaches empties both. The last measured box is also kept in static fields shared
 * by all instances.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import unnamed.LayoutUtils;
import android.support.v7.widget.AppCompatTextView;
import unnamed.R;
import android.support.v4.util.Pair;

/** @noinspection unused*/
public class AutoScaleTextView extends AppCompatTextView {
    private boolean debugLogging = false;
    private String logTag = "astv";

    /**
     * Maps tag to text size in whole pixels, and getTextSizes picks the map for the current
     * orientation. A stored 0 reads as no entry.
     */
    private final static SparseIntArray defaultTextSizes = new SparseIntArray();
    private final static SparseIntArray rtlTextSizes = new SparseIntArray();

    private boolean needsResize = false;
    /**
     * Mirrors getTextSize in pixels after each setTextSize call; resizeText starts its search from
     * this value.
     */
    private float currentTextSize;
    private float maxTextSize = 0;
    private float minTextSize;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * A value of 0 or less turns the line limit off in resizeText.
     */
    private int maxLines;
    private boolean addEllipsis = true;

    private OnResizeListener resizeListener;

    /**
     * Holds the last nonzero box resizeText measured, shared across instances and used when a view
     * reports 0 by 0.
     */
    private static int lastWidth = 0;
    private static int lastHeight = 0;

    public interface OnResizeListener { }

    public AutoScaleTextView(final Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public AutoScaleTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet, 0);
    }

    public AutoScaleTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet, defStyle);
    }

    private void readAttributes(final Context context, final AttributeSet attributeSet, final int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AutoScaleTextView, defStyle, 0);
        // styleable indices: 3 = min text size, 1 = max lines, 2 = max text size
        minTextSize = typedArray.getDimensionPixelSize(3, context.getResources().getDimensionPixelSize(2131099936));
        maxLines = typedArray.getInteger(1, LayoutUtils.isLandscape(context) ? 1 : 2);
        maxTextSize = typedArray.getDimensionPixelSize(2, context.getResources().getDimensionPixelSize(2131099937));
        typedArray.recycle();
        // When attributes are absent, min and max come from resource dimensions, and maxLines is 1
        // in landscape and 2 otherwise. Starting currentTextSize at the maximum makes the first
        // resize begin there.
        currentTextSize = maxTextSize;
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        if (debugLogging) new StringBuilder().append("onTextChanged >> text=").append(text).append(" start=").append(start).append(" before=").append(before).append(" after=").append(after); // dlog
        needsResize = true;
        // Going back to the maximum lets a shorter text grow again on the next resize. The super
        // call skips this class's setTextSize override, so currentTextSize is set by hand on the
        // next line.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        currentTextSize = maxTextSize;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        if (debugLogging) new StringBuilder().append("onSizeChanged >> w=").append(w).append(" h=").append(h).append(" oldw=").append(oldW).append(" oldh=").append(oldH); // dlog
        if ((w != oldW) || (h != oldH)) {
            needsResize = true;
        }
    }

    public void setOnResizeListener(final OnResizeListener onResizeListener) {
        resizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        if (debugLogging && currentTextSize != getTextSize()) new StringBuilder().append("sts >> text size changed from=").append(currentTextSize).append(" to=").append(getTextSize()); // dlog
        // getTextSize returns pixels, so currentTextSize is in pixels whatever unit the caller
        // passed.
        currentTextSize = getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        if (debugLogging && currentTextSize != getTextSize()) new StringBuilder().append("sts >> text size changed from=").append(currentTextSize).append(" to=").append(getTextSize()); // dlog
        currentTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float multiplier) {
        super.setLineSpacing(add, multiplier);
        lineSpacingMultiplier = multiplier;
        lineSpacingExtra = add;
    }

    public void setMaxTextSize(final float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setAddEllipsis(final boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (debugLogging) new StringBuilder().append("onLayout >> changed = ").append(changed).append(" left=").append(left).append(" right = ").append(right); // dlog
        if (changed || needsResize) {
            // Passes the content box: bounds minus compound padding, which includes any compound
            // drawables. Example: 300 wide with 16 px on each side gives 268.
            resizeText((right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Unlike onLayout, this subtracts plain padding rather than compound padding, and it resizes
     * even when needsResize is clear.
     */
    public final void resizeToView() {
        final int targetHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        resizeText(getWidth() - getPaddingLeft() - getPaddingRight(), targetHeight);
    }

    @SuppressLint("SetTextI18n")
    private void resizeText(int width, int height) {

        // reuse the text size cached for this tag
        if (getTag() != null) {
            // The tag must be an Integer; any other tag type makes this cast throw
            // ClassCastException.
            final int tag = (Integer)getTag();
            final int tagTextSize = getTextSizes().get(tag);
            // A hit applies the cached size and returns at once, before needsResize is cleared, so
            // the next layout pass takes this path again.
            if (tagTextSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                return;
            }
        }

        // fall back to the last known size when nothing is measured yet
        if ((height == 0) && (lastHeight != 0)) {
            // The stored values are used only when width and height are both 0; if just the height
            // is 0, the check below returns early.
            if ((width == 0) && (lastWidth != 0)) {
                width = lastWidth;
                height = lastHeight;
            }
        }

        final CharSequence text = getText();
        // needsResize stays set on this early return, so a later layout pass tries again.
        if ((text == null) || (text.length() == 0) || (height <= 0) || (width <= 0) || (currentTextSize == 0)) {
            if (debugLogging) new StringBuilder().append("rt >> tv not initialized properly yet: ").append(text != null ? text.toString() : "null"); // dlog
            return;
        }

        // cache width/height
        if (width != lastWidth) {
            lastWidth = width;
        }
        if (height != lastHeight) {
            lastHeight = height;
        }

        // format with transformation method if any
        CharSequence formattedText = text;
        if (getTransformationMethod() != null) {
            formattedText = getTransformationMethod().getTransformation(text, this);
        }
        final TextPaint textPaint = getPaint();
        textPaint.getTextSize();
        // Text changes reset currentTextSize to maxTextSize, so the search normally starts at the
        // maximum.
        float targetTextSize = maxTextSize > 0 ? Math.min(currentTextSize, maxTextSize) : currentTextSize;
        int textHeight;
        int lineCount;
        while (true) {
            final Pair<Integer, Integer> sizes = measureTextLayout(formattedText, textPaint, width, targetTextSize);
            textHeight = sizes.first;
            lineCount = sizes.second;
            // Steps down 2 px while the text is too tall or has too many lines, clamping at the
            // minimum. Example: max 30 and min 13 try 30, 28, ... 14, then 13, and stop at 13 even
            // if the text still does not fit.
            if ((textHeight > height) || ((maxLines > 0) && (lineCount > maxLines))) {
                if (targetTextSize > minTextSize) {
                    targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                    continue;
                }
            }
            break;
        }
        // ellipsize current text if needed
        if (addEllipsis && (targetTextSize == minTextSize) && (textHeight > height)) {
            final TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);
            final StaticLayout layout = new StaticLayout(formattedText, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
            if (layout.getLineCount() > 0) {
                final int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine < 0) {
                    setText("");
                }
                else {
                    final int start = layout.getLineStart(lastLine);
                    final int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    final float ellipseWidth = paint.measureText("...");
                    int endPos = end;
                    // Each pass steps endPos back one character and remeasures. The loop stops
                    // once the line plus the ellipsis fits in width, or when endPos reaches the
                    // line start.
                    while ((width < lineWidth + ellipseWidth) && (endPos > start)) {
                        lineWidth = paint.measureText(formattedText.subSequence(start, --endPos + 1).toString());
                    }
                    setText(formattedText.subSequence(0, endPos) + "...");
                }
            }
        }

        if (debugLogging && targetTextSize != currentTextSize) new StringBuilder().append("rt >> resized from=").append(currentTextSize).append(" to=").append(targetTextSize).append(" text=").append(formattedText != null ? formattedText.toString() : "null"); // dlog
        // Must follow the setText calls above, because they reach onTextChanged, which resets the
        // size to maxTextSize and sets needsResize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        // cache text size for tag pos
        if (getTag() != null) {
            final int tag = (Integer)getTag();
            // The size is rounded to whole pixels, and a stored 0 would read back as a missing
            // entry.
            getTextSizes().put(tag, Math.round(targetTextSize));
        }

        // reset flag
        needsResize = false;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (debugLogging) {
            int tagPos = -1;
            try { tagPos = (Integer)tag; } catch (final Exception ignored) { }
            logTag = "astv-" + getId() + "-" + tagPos;
        }
    }

    private Pair<Integer, Integer> measureTextLayout(final CharSequence text, final TextPaint textPaint, int width, float textSize) {
        // Works on a copy of the paint, so the view's own text size is untouched. Returns the
        // layout height in pixels and the line count.
        final TextPaint paint = new TextPaint(textPaint);
        paint.setTextSize(textSize);
        final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, true);
        return new Pair<>(layout.getHeight(), layout.getLineCount());
    }

    private SparseIntArray getTextSizes() {
        return LayoutUtils.isLandscape(getContext()) ? rtlTextSizes : defaultTextSizes;
    }

    /**
     * lastWidth and lastHeight are not reset here.
     */
    public static void clearCaches() {
        defaultTextSizes.clear();
        rtlTextSizes.clear();
    }
}
