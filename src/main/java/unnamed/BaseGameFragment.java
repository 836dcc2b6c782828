/*
 * Base fragment for one page of a pager-driven learning game. On creation it resolves its page
 * position from its arguments or saved state. It then picks up the current pager controller and
 * session from the app's data store and registers itself in the pager's page map by weak
 * reference. Subclasses override the empty hooks, and notifyProgress pushes progress counts to the
 * pager's listeners.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseGameFragment<GC extends LearningSession> extends Fragment {

	protected BaseGameFragment() {
	}

	public BasePagerController<GC> pager;
	public GC game;
	protected String locale;
	public int fragmentPosition = -1;
	public boolean resumed = false;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		locale = AppGlobal.getInstance().preferences.getLangCode();
		Bundle args = getArguments();
		// Bundle.getInt yields 0 for an absent key, so the saved-state fallback below applies only
		// when a negative position was passed explicitly.
		fragmentPosition = args.getInt("ba0");
		boolean orphaned = args.getBoolean("ba1");
		if (fragmentPosition < 0 && state != null) fragmentPosition = state.getInt("frPos");
		if (fragmentPosition < 0) {
			throw new RuntimeException("invalid fragmentPosition_");
		}
		// This unchecked cast expects the data store's current game to be a pager for this same
		// session type. With no pager, a page marked orphaned removes itself instead of
		// registering.
		pager = (BasePagerController<GC>) AppGlobal.getInstance().dataStore.currentGame;
		if (pager != null) {
			game = pager.content;
		} else {
			game = null;
		}
		if (pager != null) {
			pager.pageRefs.put(fragmentPosition, new WeakReference<>(this));
		} else if (orphaned) {
			FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
			trans.remove(this);
			trans.commit();
		}
	}

	public void onReady() {

	}

	public void onDataChanged() {
	}

	public void onScrollIdle() {
	}

	public void onPanelOffset(View page, float panelOffset) {

	}

	/**
	 * Fades a page as it slides left. Offsets up to -0.15 give 0, and offsets from -0.15 to 0 rise
	 * linearly to 1, so -0.075 gives about 0.5. Offsets of 0 or more give 1.
	 */
	protected static float alphaFor(float panelOffset) {
		if (panelOffset <= -1) return 0;
		if (panelOffset < 1) {
			if (panelOffset < 0) return (float) Math.max(0.0, (double) (panelOffset + 0.14999998F) * 6.666667726304964);
		}
		return 1f;
	}

	public final void notifyProgress(int actual, int total) {
		BasePagerController<GC> pager = this.pager;
		for (int i = 0; i < pager.listeners.size(); i++) {
			if (pager.listeners.get(i).get() != null) {
				pager.listeners.get(i).get().onSizeChanged(actual, total);
			} else {
				// drop listeners that were already collected
				pager.listeners.remove(i);
				// Stepping back after a removal keeps the following listener from being skipped.
				i--;
			}
		}
	}

	public void onLeave() {}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		resumed = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("frPos", fragmentPosition);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
