/*
 * Each time one of the four image setters leaves a BitmapDrawable in place, it keeps a reference
 * to that drawable. It also allocates a blank ARGB_8888 bitmap of the same size with a Canvas on
 * it. The offset, buffer bitmap, canvas and drawable are public fields. snapOffset rounds offset
 * to the nearest tile boundary. bitmapLocked freezes the buffers while images keep changing.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

public class LoopImageView extends AppCompatImageView {
    public int offset;
    /**
     * When true, the setters still change the displayed image, but the buffer bitmap, canvas and
     * drawable reference are left as they are.
     */
    public boolean bitmapLocked;

    public Bitmap loopBitmap;
    public Canvas loopCanvas;
    public BitmapDrawable loopDrawable;

    public LoopImageView(Context context) {
        super(context);
        init();
    }

    public LoopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        offset = 0;

        setWillNotDraw(false);
        bitmapLocked = false;
    }

    /**
     * Splits the width into count tiles and rounds a non-negative offset to the nearest tile edge.
     * For width 300 and count 3 the tile is 100, so an offset of 260 becomes 300 and 230 becomes
     * 200. Before layout the width is 0 and offset is reset to 0.
     */
    public final void snapOffset(int count) {
        int width = getWidth();
        if (width == 0) {
            offset = 0;
            return;
        }

        int tileWidth = width / count;
        int lastOffset = offset % tileWidth;
        if (lastOffset >= tileWidth / 2) {
            offset += tileWidth - lastOffset;
        } else {
            offset -= lastOffset;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        updateBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        updateBitmap();
    }

    private void updateBitmap() {
        if (bitmapLocked) {
            return;
        }

        Drawable drawable = getDrawable();
        // A drawable that is not a BitmapDrawable, or no drawable at all, leaves the previous
        // buffers and reference in place.
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return;
        }

        loopDrawable = (BitmapDrawable) drawable;

        if (loopBitmap != null) {
            // The previous buffer is recycled before being replaced, so only one buffer is held at
            // a time.
            loopBitmap.recycle();
        }

        loopBitmap = Bitmap.createBitmap(loopDrawable.getBitmap().getWidth(), loopDrawable.getBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);

        loopCanvas = new Canvas(loopBitmap);
    }
}
