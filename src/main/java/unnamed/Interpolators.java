/*
 * Shares single Android interpolator instances and offers linear blending between two values by a
 * ratio.
 */
package unnamed;

import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

@SuppressWarnings({"UnusedDeclaration"})
public final class Interpolators {

	public static final Interpolator linearInterpolator = new LinearInterpolator();
	public static final Interpolator overshootInterpolator = new OvershootInterpolator();
	public static final Interpolator anticipateInterpolator = new AnticipateInterpolator();
	public static final Interpolator bounceInterpolator = new BounceInterpolator();
	public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();


	// Only the scaled difference is rounded: lerpInt(10, 20, 0.25f) is 10 + round(2.5) = 13;
	// ratios outside 0..1 extrapolate past either end.
	public static int lerpInt(int val1, int val2, float ratio) {
		return val1 + Math.round(ratio * (val2 - val1));
	}

	// Unrounded blend, so lerp(2, 6, 0.5f) is 4.
	static float lerp(float val1, float val2,
	                  float ratio) { return val1 + ratio * (val2 - val1); }
}
