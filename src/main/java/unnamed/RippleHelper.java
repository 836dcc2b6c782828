package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

/**
 * Draws the circular ripples of the material buttons and cards. A touch ripple (regularRipple)
 * grows from the touch point while the finger is down and fades out on release; an animated ripple
 * (overlayRipple) grows from the last touch point over the whole view, filled with a colour or a
 * drawable, and reports its start and end to an Animation.AnimationListener. The host calls draw
 * from its onDraw and passes its touch events to handleTouch; ripples are clipped to clipPath.
 */
public final class RippleHelper implements View.OnLongClickListener {

    /**
     * Told when a touch ripple starts and when it has faded out.
     */
    public interface TouchAnimListener {
        void onTouchAnimStart();

        void onTouchAnimEnd();
    }

    /**
     * One circle: centre and radius in the host's coordinates, alpha 0..255 applied on top of the
     * fill's own alpha.
     */
    public static final class Ripple {
        float x, y;
        float radius;
        public int alpha = 255;
        final Paint paint;
        final Drawable fill;
        // Set once the end state has been handed to the host's background; the circle is then no
        // longer drawn but still reported.
        boolean settled;

        Ripple(float x, float y, int color, Drawable fill) {
            this.x = x;
            this.y = y;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setColor(color);
            this.fill = fill;
        }

        public int getX() {
            return Math.round(x);
        }

        public int getY() {
            return Math.round(y);
        }

        public int getRadius() {
            return Math.round(radius);
        }
    }

    private static final int TOUCH_GROW_MS = 300;
    private static final int TOUCH_FADE_MS = 200;
    // Share of an animated ripple's duration after which a transient ripple starts to fade.
    private static final float FADE_START = 0.7f;

    private final View host;
    private final int color;
    private final int rippleResId;
    private final boolean overlay;

    public Path clipPath;
    public boolean cardMode;
    /**
     * Colour resource of the touch ripple in card mode; 0 uses the helper's colour.
     */
    public int touchColorRes;

    public Ripple regularRipple;
    public Ripple overlayRipple;

    private TouchAnimListener touchAnimListener;
    private ValueAnimator touchAnimator;
    private ValueAnimator overlayAnimator;
    private boolean touchDown;
    private boolean touchGrown;
    private float lastX = -1, lastY = -1;
    private Drawable pressedDrawable;
    private boolean pressedDrawableLoaded;

    public RippleHelper(View host, int color, int rippleResId, boolean overlay) {
        this.host = host;
        this.color = color;
        this.rippleResId = rippleResId;
        this.overlay = overlay;
        // ViewGroup hosts skip onDraw unless told otherwise.
        host.setWillNotDraw(false);
    }

    public void setTouchAnimListener(TouchAnimListener touchAnimListener) {
        this.touchAnimListener = touchAnimListener;
    }

    public void draw(Canvas canvas) {
        if (regularRipple == null && (overlayRipple == null || overlayRipple.settled)) {
            return;
        }
        int save = canvas.save();
        if (clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException ignored) {
            }
        }
        if (overlayRipple != null && !overlayRipple.settled) {
            drawRipple(canvas, overlayRipple);
        }
        if (regularRipple != null) {
            Drawable pressed = getPressedDrawable();
            if (pressed != null) {
                pressed.setBounds(0, 0, host.getWidth(), host.getHeight());
                pressed.setAlpha(regularRipple.alpha);
                pressed.draw(canvas);
            }
            drawRipple(canvas, regularRipple);
        }
        canvas.restoreToCount(save);
    }

    private void drawRipple(Canvas canvas, Ripple ripple) {
        if (ripple.radius <= 0 || ripple.alpha <= 0) {
            return;
        }
        if (ripple.fill != null) {
            int save = canvas.save();
            Path circle = new Path();
            circle.addCircle(ripple.x, ripple.y, ripple.radius, Path.Direction.CW);
            try {
                canvas.clipPath(circle);
            } catch (UnsupportedOperationException ignored) {
            }
            ripple.fill.setBounds(0, 0, host.getWidth(), host.getHeight());
            ripple.fill.setAlpha(ripple.alpha);
            ripple.fill.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            int baseAlpha = Color.alpha(ripple.paint.getColor());
            int c = ripple.paint.getColor();
            ripple.paint.setAlpha(baseAlpha * ripple.alpha / 255);
            canvas.drawCircle(ripple.x, ripple.y, ripple.radius, ripple.paint);
            ripple.paint.setColor(c);
        }
    }

    /**
     * The "ripple" attribute: a drawable shown under the touch ripple while pressed. The default
     * transparent colour shows nothing.
     */
    private Drawable getPressedDrawable() {
        if (!pressedDrawableLoaded) {
            pressedDrawableLoaded = true;
            if (rippleResId != 0 && rippleResId != android.R.color.transparent) {
                Drawable d = LayoutUtils.getDrawableCompat(host.getResources(), rippleResId);
                pressedDrawable = (d != null) ? d.mutate() : null;
            }
        }
        return pressedDrawable;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A card passes the same event from onInterceptTouchEvent and onTouchEvent.
                if (touchDown && event.getX() == lastX && event.getY() == lastY) {
                    return;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (!host.isEnabled()) {
                    return;
                }
                startTouchRipple(lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchDown) {
                    touchDown = false;
                    // The fade starts once the ripple has grown, so a quick tap still shows it.
                    if (touchGrown) {
                        fadeTouchRipple();
                    }
                }
                break;
        }
    }

    private void startTouchRipple(float x, float y) {
        if (touchAnimator != null) {
            touchAnimator.removeAllListeners();
            touchAnimator.cancel();
        }
        boolean wasActive = (regularRipple != null);
        int rippleColor = (cardMode && touchColorRes != 0) ? LayoutUtils.getColorCompat(host.getContext(), touchColorRes) : color;
        final Ripple ripple = new Ripple(x, y, rippleColor, null);
        final float maxRadius = maxRadius(x, y);
        regularRipple = ripple;
        touchDown = true;
        touchGrown = false;
        if (!wasActive && touchAnimListener != null) {
            touchAnimListener.onTouchAnimStart();
        }
        touchAnimator = ValueAnimator.ofFloat(0f, 1f);
        touchAnimator.setDuration(TOUCH_GROW_MS);
        touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ripple.radius = maxRadius * animation.getAnimatedFraction();
                host.invalidate();
            }
        });
        touchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchGrown = true;
                if (!touchDown) {
                    fadeTouchRipple();
                }
            }
        });
        touchAnimator.start();
    }

    private void fadeTouchRipple() {
        final Ripple ripple = regularRipple;
        if (ripple == null) {
            return;
        }
        touchAnimator = ValueAnimator.ofFloat(0f, 1f);
        touchAnimator.setDuration(TOUCH_FADE_MS);
        touchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ripple.alpha = Math.round(255 * (1f - animation.getAnimatedFraction()));
                host.invalidate();
            }
        });
        touchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (regularRipple == ripple) {
                    regularRipple = null;
                    host.invalidate();
                    if (touchAnimListener != null) {
                        touchAnimListener.onTouchAnimEnd();
                    }
                }
            }
        });
        touchAnimator.start();
    }

    /**
     * In overlay mode a long press spreads the touch ripple over the whole view; the click still
     * follows on release.
     */
    @Override
    public boolean onLongClick(View v) {
        if (overlay && regularRipple != null) {
            if (touchAnimator != null && !touchGrown) {
                touchAnimator.end();
            }
            regularRipple.radius = maxRadius(regularRipple.x, regularRipple.y);
            host.invalidate();
        }
        return false;
    }

    /**
     * Spreads fillRes (a colour or a drawable resource) from the last touch point over the view
     * in ms milliseconds. At the end bgRes, unless -1, becomes the view's background; a transient
     * ripple fades out during its last part, any other one stays as the view's end state.
     */
    public void animateRipple(int fillRes, final int bgRes, int ms, final Animation.AnimationListener listener, final boolean transient_) {
        int fillColor = 0;
        Drawable fill = null;
        if ("color".equals(host.getResources().getResourceTypeName(fillRes))) {
            fillColor = LayoutUtils.getColorCompat(host.getContext(), fillRes);
        } else {
            Drawable d = LayoutUtils.getDrawableCompat(host.getResources(), fillRes);
            fill = (d != null) ? d.mutate() : null;
        }
        float x = startX(), y = startY();
        final Ripple ripple = new Ripple(x, y, fillColor, fill);
        final float maxRadius = maxRadius(x, y);
        runOverlay(ripple, ms, listener, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                ripple.radius = maxRadius * f;
                ripple.alpha = transient_ ? fadeAlpha(f) : 255;
                host.invalidate();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (bgRes != -1) {
                    host.setBackgroundResource(bgRes);
                    ripple.settled = !transient_;
                }
                if (transient_ && overlayRipple == ripple) {
                    overlayRipple = null;
                }
            }
        });
    }

    /**
     * Changes the view's colour from fromRes to toRes (colour resources) with a circle of the new
     * colour that spreads from the last touch point and fades in. The card colour takes toRes at
     * the end; a transient change fades the circle out and keeps fromRes.
     */
    public void animateColor(int fromRes, int toRes, int ms, final Animation.AnimationListener listener, final boolean transient_) {
        final int fromColor = LayoutUtils.getColorCompat(host.getContext(), fromRes);
        final int toColor = LayoutUtils.getColorCompat(host.getContext(), toRes);
        setHostColor(fromColor);
        float x = startX(), y = startY();
        final Ripple ripple = new Ripple(x, y, toColor, null);
        final float maxRadius = maxRadius(x, y);
        runOverlay(ripple, ms, listener, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                ripple.radius = maxRadius * f;
                ripple.alpha = transient_ ? fadeAlpha(f) : Math.round(255 * f);
                host.invalidate();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (transient_) {
                    if (overlayRipple == ripple) {
                        overlayRipple = null;
                    }
                } else {
                    setHostColor(toColor);
                    ripple.settled = true;
                }
            }
        });
    }

    private void runOverlay(final Ripple ripple, int ms, final Animation.AnimationListener listener, ValueAnimator.AnimatorUpdateListener update, final Runnable onEnd) {
        // A running animation is brought to its end first, so its listener still hears of it.
        if (overlayAnimator != null) {
            overlayAnimator.end();
        }
        overlayRipple = ripple;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        overlayAnimator = animator;
        animator.setDuration(Math.max(0, ms));
        animator.addUpdateListener(update);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean ended;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (ended) return;
                ended = true;
                if (overlayAnimator == animator) {
                    overlayAnimator = null;
                }
                onEnd.run();
                host.invalidate();
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        });
        if (listener != null) {
            listener.onAnimationStart(null);
        }
        animator.start();
    }

    private static int fadeAlpha(float fraction) {
        if (fraction <= FADE_START) {
            return 255;
        }
        return Math.round(255 * (1f - (fraction - FADE_START) / (1f - FADE_START)));
    }

    private void setHostColor(int c) {
        if (host instanceof CardView) {
            ((CardView) host).setCardBackgroundColor(c);
        } else {
            host.setBackgroundColor(c);
        }
    }

    private float startX() {
        return (lastX >= 0 && lastX <= host.getWidth()) ? lastX : host.getWidth() / 2f;
    }

    private float startY() {
        return (lastY >= 0 && lastY <= host.getHeight()) ? lastY : host.getHeight() / 2f;
    }

    /**
     * Distance from the point to the farthest corner, so the circle covers the whole view.
     */
    private float maxRadius(float x, float y) {
        float dx = Math.max(x, host.getWidth() - x);
        float dy = Math.max(y, host.getHeight() - y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
