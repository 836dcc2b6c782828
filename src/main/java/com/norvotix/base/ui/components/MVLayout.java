/*
 * Sizes a frame layout to the largest box of ratio 1.91 that fits inside the sizes its parent
 * offers, then lets FrameLayout measure the children inside that box. The orientation flag from
 * LayoutUtils chooses whether the longer side of the box is its width or its height.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.LayoutUtils;

public class MVLayout extends FrameLayout {
    private boolean horizontal;
    private float aspectRatio;

    public MVLayout(Context context) {
        super(context);
        initRatio(context);
    }

    public MVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatio(context);
    }

    public MVLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRatio(context);
    }

    private void initRatio(Context context) {
        // This is read only once, when the view is built, so the box keeps the orientation the
        // view was created in.
        this.horizontal = LayoutUtils.isLandscape(context);
        this.aspectRatio = 1.91f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only the sizes are read, not the spec modes. If either size is 0, minSize is 0 and the
        // view measures 0 by 0.
        float minSize = Math.min(widthSize, heightSize);
        float maxWidth = minSize * (this.horizontal ? this.aspectRatio : 1),
                maxHeight = minSize * (this.horizontal ? 1 : (1.0f / this.aspectRatio));
        if (heightSize > 0 && maxHeight > heightSize) {
            maxWidth *= (float) heightSize / maxHeight;
            maxHeight = heightSize;
        }
        // For example, with the flag set and an offered size of 1920 by 1080, the box starts at
        // 2062.8 by 1080. The height check passes, and this step scales the box to 1920 by about
        // 1005.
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
