package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that strokes an oval inside its bounds; subclasses reuse the bounds rect for their
 * outline.
 */
abstract class BoundsDrawable extends Drawable {
    final Rect bounds = new Rect();
    final RectF ovalRect = new RectF();
    final Paint paint;

    BoundsDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        copyBounds(bounds);
        // Half the stroke lies outside the path, so the oval is inset by it to stay in bounds.
        float inset = paint.getStrokeWidth() / 2f;
        ovalRect.set(bounds);
        ovalRect.inset(inset, inset);
        canvas.drawOval(ovalRect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
