/*
 * Paints a soft rounded shadow around a rectangle on devices before Lollipop. The four corners
 * come from one quarter-ring path filled with a radial gradient, and the four edges from
 * rectangles filled with a linear gradient, each fading from startColor to endColor.
 * onBoundsChange records new bounds and marks the cache dirty, and draw rebuilds the path and
 * shaders lazily before painting. computeInsets reports how much room the shadow needs around the
 * content.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

/**
 * Draws material shadows on devices below API 21
 */
public final class ShadowDelegateImpl extends ShadowDelegate {

    private final int startColor;
    private final int endColor;
    /**
     * Stored as 1.5 times the requested size, so 4 becomes 6; all geometry and insets use the
     * scaled value.
     */
    private final float shadowSize;
    private final Paint cornerPaint;
    private final RectF cornerRect;
    private final Paint edgePaint;
    /**
     * True until the path and shaders match the current bounds; it starts true, so the first draw
     * builds them.
     */
    private boolean dirty = true;
    private Rect bounds;
    private Path shadowPath;
    private float radius;

    public ShadowDelegateImpl(Resources resources, float radius, float shadowSize) {
        this.startColor = LayoutUtils.getColorCompat(resources, R.color.support_material_shadow_start_color);
        this.endColor = LayoutUtils.getColorCompat(resources, R.color.support_material_shadow_end_color);

        this.shadowSize = shadowSize * 1.5f;

        this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.cornerPaint.setDither(true);
        this.radius = radius;

        this.cornerRect = new RectF();
        this.edgePaint = new Paint(cornerPaint);

        this.bounds = new Rect(0, 0, 0, 0);
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        // Equal bounds keep the cached path and shaders.
        if (this.bounds != null && !this.bounds.equals(bounds)) {
            this.bounds.set(bounds);
            this.dirty = true;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // On Lollipop and later this draws nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (shadowSize == 0) {
            return;
        }

        // cornerRect is the bounds inset by shadowSize on every side, and its corners anchor the
        // corner shadows.
        if (dirty) {
            /* Build the corner path and the gradients */
            this.cornerRect.set(bounds.left + shadowSize, bounds.top + shadowSize,
                    bounds.right - shadowSize, bounds.bottom - shadowSize);

            // Corner geometry is built around the origin: the inner arc has the corner radius and
            // the outer arc has radius plus shadowSize.
            final RectF innerBounds = new RectF(-radius, -radius, radius, radius);
            final RectF outerBounds = new RectF(innerBounds);
            outerBounds.inset(-shadowSize, -shadowSize);

            if (this.shadowPath == null) {
                this.shadowPath = new Path();
            } else {
                shadowPath.reset();
            }

            // Even-odd fill, with the outer 90-degree arc traced out and the inner arc traced
            // back, gives a quarter ring, the shape of one corner's shadow.
            shadowPath.setFillType(Path.FillType.EVEN_ODD);
            shadowPath.moveTo(-radius, 0);
            shadowPath.rLineTo(-this.shadowSize, 0);

            /* Outer arc */
            shadowPath.arcTo(outerBounds, 180f, 90f, false);

            /* Inner arc */
            shadowPath.arcTo(innerBounds, 270f, -90f, false);

            shadowPath.close();

            // Fraction of the gradient radius covered by the corner itself; radius 4 and
            // shadowSize 6 give 0.4, so startColor holds out to the inner arc and fades to
            // endColor at 10.
            float startRatio = radius / (radius + this.shadowSize);
            this.cornerPaint.setShader(new RadialGradient(0, 0, radius + shadowSize,
                    new int[]{startColor, startColor, endColor}, new float[]{0.0f, startRatio, 1.0f},
                    Shader.TileMode.CLAMP));

            // The gradient runs from -radius + shadowSize to -radius - shadowSize, so its 0.5 stop
            // lands on y = -radius, the content edge, and the fade covers shadowSize outward.
            this.edgePaint.setShader(new LinearGradient(0, -radius + shadowSize, 0,
                    -radius - shadowSize, new int[]{startColor, startColor, endColor},
                    new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
            this.dirty = false;
        }

        final Rect bounds = this.bounds;
        final float cornerWidth = radius + shadowSize;
        // Restoring to this checkpoint undoes every translate and rotate below.
        int checkpoint = canvas.save();

        // Moves the origin to the centre of the top-left corner arc, where the path and edge
        // gradient were built.
        canvas.translate(cornerRect.left + radius, cornerRect.top + radius);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        // The edge strip starts where the corner ends and spans the straight part between the two
        // corner widths.
        canvas.drawRect(0, -this.radius - shadowSize, bounds.right - 2 * cornerWidth,
                -radius, this.edgePaint);

        // Each later pass rotates and moves the origin to another corner, so the same path and
        // shaders draw that corner and its edge; the last two passes use bounds.bottom for the
        // side edges.
        canvas.rotate(180f);
        canvas.translate(-bounds.width() + 2 * cornerWidth, -bounds.height() + 2 * cornerWidth);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        canvas.drawRect(0, -this.radius - shadowSize, bounds.right - 2 * cornerWidth,
                -radius, this.edgePaint);

        canvas.rotate(90f);
        canvas.translate(0, -bounds.width() + 2 * cornerWidth);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        canvas.drawRect(0, -this.radius - shadowSize, bounds.bottom - 2 * cornerWidth, -radius, this.edgePaint);

        canvas.rotate(180f);
        canvas.translate(-bounds.height() + 2 * cornerWidth, -bounds.width() + 2 * cornerWidth);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        canvas.drawRect(0, -this.radius - shadowSize, bounds.bottom - 2 * cornerWidth, -radius, this.edgePaint);

        canvas.restoreToCount(checkpoint);
    }

    @Override
    public final void computeInsets(Rect outInsets) {
        // A stored shadowSize of 7.5 gives top 3, left and right ceil(4.5) = 5 and bottom 7, so
        // the shadow extends furthest below the content.
        final int verticalOffset = ((int) Math.ceil(shadowSize * 0.33333334f));
        final int horizontalOffset = ((int) Math.ceil(shadowSize - verticalOffset));
        outInsets.set(horizontalOffset, verticalOffset, horizontalOffset, (int) shadowSize);
    }
}
