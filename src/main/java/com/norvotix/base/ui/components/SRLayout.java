/*
 * Measures a frame layout as a square whose side is the smaller offered size, then lets
 * FrameLayout measure the children inside it. The measuring steps handle any ratio, but with the
 * ratio fixed at 1.0 the orientation flag changes nothing.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.LayoutUtils;

public class SRLayout extends FrameLayout {
    private boolean horizontal;
    private float aspectRatio;

    public SRLayout(Context context) {
        super(context);
        initRatio(context);
    }

    public SRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatio(context);
    }

    public SRLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRatio(context);
    }

    private void initRatio(Context context) {
        this.horizontal = LayoutUtils.isLandscape(context);
        this.aspectRatio = 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only the sizes are read, not the spec modes, and a size of 0 gives a result of 0 by 0.
        // For example, 1080 by 1920 gives a box of 1080 by 1080.
        float minSize = Math.min(widthSize, heightSize);
        float maxWidth = minSize * (this.horizontal ? this.aspectRatio : 1),
                maxHeight = minSize * (this.horizontal ? 1 : (1.0f / this.aspectRatio));
        // With ratio 1 both sides equal minSize, which never exceeds either offered size, so
        // neither clamp ever changes the box.
        if (heightSize > 0 && maxHeight > heightSize) {
            maxWidth *= (float) heightSize / maxHeight;
            maxHeight = heightSize;
        }
        if (widthSize > 0 && maxWidth > widthSize) {
            maxHeight *= (float) widthSize / maxWidth;
            maxWidth = widthSize;
        }
        int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(maxWidth), MeasureSpec.EXACTLY);
        int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(maxHeight), MeasureSpec.EXACTLY);
        Point p = new Point(mWidthMeasureSpec, mHeightMeasureSpec);
        super.onMeasure(p.x, p.y);
    }
}
