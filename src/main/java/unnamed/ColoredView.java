/*
 * Paints its whole area in one colour after the base view draws; setColor stores the colour and
 * requests a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * View that fills itself with one colour.
 */
public class ColoredView extends View {
    /**
     * Starts at 0, which is fully transparent.
     */
    private int color;

    public ColoredView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
    }
}
