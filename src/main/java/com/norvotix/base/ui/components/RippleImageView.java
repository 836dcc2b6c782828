/*
 * Makes an image view that shows a circular ripple in one of three modes: drawn normally, clipped
 * to the circle, or drawn as a tinted mask with one tint inside the circle and another outside.
 * startRipple stores the center and radius and builds the circle path. The color and alpha setters
 * rebuild SRC_ATOP tints on two paints. startRipple does not invalidate, so the caller must
 * trigger the redraw.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import unnamed.LayoutUtils;
import android.support.v7.widget.AppCompatImageView;

public class RippleImageView extends AppCompatImageView {
    private RippleMode rippleMode;
    private Point center;
    private int inAlpha, outAlpha;
    private int radius = 0;
    private int inset;
    private Paint inPaint, outPaint;
    private Rect bounds;
    private int color;
    private Path clipPath;

    public RippleImageView(Context context) {
        super(context);
        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Path clipping is not supported on hardware canvases before API 18, so older versions
        // draw through a software layer.
        if (android.os.Build.VERSION.SDK_INT <= 17) {
            LayoutUtils.setSoftwareLayer(this, true);
        }
        this.inAlpha = 255;
        this.outAlpha = 255;
        this.rippleMode = RippleMode.RM_NONE;
        this.inset = context.getResources().getDimensionPixelSize(2131099818);
        inPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        outPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setRippleMode(RippleMode mode) {
        this.rippleMode = mode;
        invalidate();
    }

    public final void startRipple(int x, int y, int rad) {
        if (center == null) {
            center = new Point();
        }
        center.x = x;
        center.y = y;
        this.radius = rad;
        // In RM_NONE the path is dropped. If the mode is switched to RM_CLIP afterward, the whole
        // image is drawn until startRipple runs again.
        if (this.rippleMode != RippleMode.RM_NONE) {
            updateClipPath();
        } else {
            clipPath = null;
        }
    }

    public void setRippleColorRes(int colorRes) {
        this.color = LayoutUtils.getColorCompat(getContext(), colorRes);
        // The in alpha is set first, because the out tint is scaled by it.
        setRippleInAlpha(inAlpha);
        setRippleOutAlpha(outAlpha);
    }

    public void setRippleInAlpha(int alpha) {
        this.inAlpha = Math.max(0, Math.min(255, alpha));
        // Only inPaint is rebuilt here. outPaint keeps its old scaled alpha until
        // setRippleOutAlpha runs.
        if (inPaint == null) return;
        int stdAlpha = Color.argb(inAlpha, Color.red(color), Color.green(color), Color.blue(color));
        // SRC_ATOP keeps the bitmap's alpha and lays the color over it, blended with the original
        // by the tint's alpha.
        inPaint.setColorFilter(new PorterDuffColorFilter(stdAlpha, PorterDuff.Mode.SRC_ATOP));
    }

    public void setRippleOutAlpha(int alpha) {
        this.outAlpha = Math.max(0, Math.min(255, alpha));
        // For example, with inAlpha 128 and outAlpha 128 this gives round(128*128/255) = 64.
        int scaledOutAlpha = Math.round((float) this.outAlpha * inAlpha / 255);
        if (outPaint == null) return;
        int stdAlpha = Color.argb(scaledOutAlpha, Color.red(color), Color.green(color), Color.blue(color));
        outPaint.setColorFilter(new PorterDuffColorFilter(stdAlpha, PorterDuff.Mode.SRC_ATOP));
    }

    private void updateClipPath() {
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        int widthOffset = -getLeft() - inset;
        int heightOffset = -getTop() - inset;
        // The center is shifted by the view's position at call time and by the inset. For example,
        // center 200,150 with left 40, top 30 and inset 8 gives 152,112.
        clipPath.addCircle(center.x + widthOffset, center.y + heightOffset, radius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw && h == oldh) return;
        bounds = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (this.rippleMode) {
            case RM_NONE:
                super.onDraw(canvas);
                break;
            case RM_CLIP:
                if (clipPath != null) {
                    try {
                        // If the clip is refused, the full image is drawn instead.
                        canvas.clipPath(clipPath);
                    } catch (UnsupportedOperationException e) {
                    }
                }
                super.onDraw(canvas);
                break;
            case RM_TRANSPARENT:
                // With no radius or no clip path the whole image uses the outside tint.
                if (radius <= 0 || clipPath == null) {
                    drawMaskedImage(canvas, outPaint);
                    return;
                }
                try {
                    // clipPath is non-null here.
                    canvas.save();
                    canvas.clipPath(clipPath);
                    // The inside of the circle uses the in tint; the restore then drops this clip
                    // before the outside pass.
                    drawMaskedImage(canvas, inPaint);
                    canvas.restore();
                } catch (UnsupportedOperationException e) {
                }
                // Cutting the circle out of the clip (XOR is refused from API 28 on) leaves the
                // outside tint covering only the area outside the circle.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                drawMaskedImage(canvas, outPaint);
                break;
        }
    }

    private void drawMaskedImage(Canvas canvas, Paint p) {
        // The drawable must be a BitmapDrawable or absent. Any other type fails this cast, and
        // with no drawable nothing is drawn.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        if (bd == null) return;
        Bitmap bitmap = bd.getBitmap();
        RectF dest = new RectF(0, 0, getWidth(), getHeight());
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        // The bitmap is centered in the full view size, ignoring padding and scale type. For
        // example, a 200 by 100 bitmap in a 300 by 300 view scales by 1.5 to 300 by 150 and is
        // moved 75 down.
        m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, m, p);
    }

    public enum RippleMode {
        RM_CLIP,
        RM_TRANSPARENT,
        RM_NONE
    }
}
