/*
 * Draws a stroked separator along the bottom of the view, either as a straight line or with a
 * triangular peak rising to the top centre. The path is rebuilt when the size or the separator
 * type changes. onDraw only strokes the cached path with a round-capped paint whose colour and
 * width come from resources.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norvotix.base.R;

import unnamed.LayoutUtils;

public class ItemSeparator extends View {

    public enum SeparatorType {
        ST_LINE, ST_TRIANGLE
    }

    /**
     * When false, the line is inset to the middle 80% of the width. When true, it would run from 0
     * to the full width.
     */
    private boolean isFlat;
    private Paint paint;
    private Path path;
    private SeparatorType separatorType;

    public ItemSeparator(Context context) {
        super(context);
        init(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public ItemSeparator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setSeparatorType(SeparatorType separatorType) {
        this.separatorType = separatorType;
        // Before the first layout this builds a path from zero sizes. onSizeChanged rebuilds it
        // once real sizes are known.
        buildPath(getWidth(), getHeight());

        invalidate();
    }

    private void init(Context context) {
        setWillNotDraw(false);

        separatorType = SeparatorType.ST_TRIANGLE;
        isFlat = false;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(LayoutUtils.getColorCompat(context, R.color.statsItemTextDark));
        paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.separator_stroke_width));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.MITER);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == oldw && h == oldh) {
            return;
        }

        buildPath(w, h);
    }

    private void buildPath(int w, int h) {
        // Raised by half the stroke width and truncated to an int, so the stroke is not clipped at
        // the bottom edge. For a height of 20 and a stroke of 3, bottomY is 18.
        float bottomY = (int) (h - paint.getStrokeWidth() / 2);
        float x1 = w, x2 = w;
        if (!isFlat) {
            // For a width of 400 the line runs from 40 to 360.
            x1 = w * 0.90f;
            x2 = w - x1;
        } else {
            x2 = 0;
        }

        path.reset();
        path.moveTo(x2, bottomY);

        switch (separatorType) {
        case ST_LINE:
            // line -> from left to right
            path.lineTo(x1, bottomY);
            break;
        case ST_TRIANGLE:
            // triangle -> from left to top to right
            float x = w / 2.0f;
            path.lineTo(x - bottomY, bottomY);
            path.lineTo(x, 0);
            path.lineTo(x + bottomY, bottomY);
            path.lineTo(x1, bottomY);
            break;
        }
    }
}
