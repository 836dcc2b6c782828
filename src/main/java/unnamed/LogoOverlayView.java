/*
 * Fills the view with a color resource through ColoredView, then draws a bitmap resource on top at
 * offset (30, -5) on each draw pass. The bitmap is decoded as RGB_565 on every draw, and a failed
 * decode or any exception leaves just the colored background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public final class LogoOverlayView extends ColoredView {

    private Context context;

    public LogoOverlayView(Context context) {
        super(context);
        this.context = context;
        setColor(context.getResources().getColor(2131034291));
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        try {
            Bitmap product = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            product = BitmapFactory.decodeResource(context.getResources(), 2131165640, opts);
            if (product != null) {
                c.drawBitmap(product, 30.0F, -5.0F, null);
            }
        } catch (Exception e) {
        }
    }

}
