/*
 * Keeps a CardView at a fixed width-to-height ratio. At construction, the LayoutUtils.isLandscape
 * result is stored in rtl and ARL_IMAGE_TEXT is selected; setARLayoutMode can switch the ratio
 * later. onMeasure fits the largest box of that ratio inside the size limits from the parent. It
 * then hands CardView exact specs, so the card never exceeds either limit.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import unnamed.LayoutUtils;

public class ARCardView extends CardView {
    private float aspectRatio;
    private boolean rtl;

    public enum LayoutMode {
        ARL_IMAGE,
        ARL_IMAGE_TEXT
    }

    public ARCardView(Context context) {
        super(context);
        configure(context);
    }

    public ARCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public ARCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);
    }

    private void configure(Context context) {
        // rtl holds the LayoutUtils.isLandscape result from construction time and is not refreshed,
        // so the ratios below follow that state.
        rtl = LayoutUtils.isLandscape(context);
        setARLayoutMode(LayoutMode.ARL_IMAGE_TEXT);
    }

    /**
     * Sets only the ratio, and the new value takes effect on the next measure pass. In both rtl
     * states the ratio is width over height: onMeasure multiplies the width by it in one branch
     * and divides the height by it in the other.
     */
    public void setARLayoutMode(LayoutMode mode) {
        switch (mode) {
            case ARL_IMAGE_TEXT: {
                aspectRatio = rtl ? 1.35f : 0.82f;
                break;
            }
            case ARL_IMAGE: {
                aspectRatio = rtl ? 1.28f : 1.0f;
                break;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size on one axis leaves maxSize to the other axis; zero on both measures 0 by 0.
        float maxSize = viewWidth == 0 ? viewHeight
                : (viewHeight == 0 ? viewWidth : Math.min(viewWidth, viewHeight));
        float aspectWidth = rtl ? ((float)maxSize * aspectRatio) : (float)maxSize;
        float aspectHeight = rtl ? (float)maxSize : ((float)maxSize * (1.0f / aspectRatio));
        float mWidth = aspectWidth;
        float mHeight = aspectHeight;
        // Example with rtl false, ratio 0.82 and a 400 by 300 spec: maxSize 300 gives 300 by
        // 365.9. The height step scales both sides by 0.82 to 246 by 300, and the width check then
        // leaves that unchanged.
        if (viewHeight > 0 && mHeight > viewHeight) {
            float percentage = (float)viewHeight / mHeight;
            mWidth = (percentage * mWidth);
            mHeight = viewHeight;
        }
        if (viewWidth > 0 && mWidth > viewWidth) {
            float percentage = (float)viewWidth / mWidth;
            mHeight = (percentage * mHeight);
            mWidth = viewWidth;
        }
        // Both specs are EXACTLY whatever mode the parent gave, so CardView lays out at the
        // computed size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mWidth), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(mHeight), MeasureSpec.EXACTLY);
        Point point = new Point(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(point.x, point.y);
    }

}
