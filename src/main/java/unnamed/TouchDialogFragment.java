/*
 * An abstract base fragment for touch-driven dialog content: subclasses build the view in
 * createContentView. The base keeps two position indices across recreation and a weak reference to
 * a TouchDialogListener. onCreateView resolves the listener, falling back to the parent fragment
 * when none was set or the one set has been collected, and only then builds the content. onCreate
 * also prepares a touch listener that reports whether a drag ended outside a horizontally inset
 * box.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class TouchDialogFragment extends Fragment {
  View.OnTouchListener touchListener;
  /**
   * Weak, so holding the listener does not keep it alive; onCreateView resolves it again when it
   * has been cleared.
   */
  WeakReference<TouchDialogListener> listenerRef;
  /**
   * Both positions stay -1 until set, and they are saved and restored under "siPos" and "siWPos".
   */
  public int position = -1;
  public int windowPosition = -1;
	public final void setListener(TouchDialogListener listener)
	{
		this.listenerRef = new WeakReference<TouchDialogListener>(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			this.position = savedInstanceState.getInt("siPos");
            this.windowPosition = savedInstanceState.getInt("siWPos");
		}

        this.touchListener = new View.OnTouchListener()
        {
            Rect w_bounds;
            boolean swipe_detected;

            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == 0)
                {
                    // On ACTION_DOWN (0), records the view's bounds shrunk by 30 px on the left
                    // and right, and resets the swipe flag.
                    w_bounds = new Rect(v.getLeft() + 30, v.getTop(), v.getRight() - 30, v.getBottom());
                    swipe_detected = false;
                }

                // Any ACTION_MOVE (2) during the gesture marks it as a swipe.
                if (action == 2)
                    swipe_detected = true;

                // On release outside the inset bounds, consume the event if the finger moved
                boolean detected = false;
                if ((action == 1) && (!w_bounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())))
                    return swipe_detected;

                return detected;
            }

        };
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// The listener is resolved again when it was never set or its referent has been garbage
		// collected.
		if (this.listenerRef == null || this.listenerRef.get() == null)
		{			
			try 
			{
				this.listenerRef = new WeakReference<TouchDialogListener>((TouchDialogListener) getParentFragment());
			} 
			catch (ClassCastException e) 
			{
				// When the parent fragment is not a TouchDialogListener, no content view is
				// created.
				return null;
			}
		}
		return createContentView(inflater, container);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putInt("siPos", this.position);
        outState.putInt("siWPos", this.windowPosition);
	}

	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void onDismissed() { }
	
	public interface TouchDialogListener
	{
		void onSecondaryButtonClick(int offset);
		WordGroup getItemAt(int offset);
		int getValueAt(int offset);
		WordGroup getCurrentItem();
		void onSelect(GameOptionsFragment item);
		void onReset();
		void onToggle(boolean isOnBookmark);
		void onMainButtonClick(int offset);
		void onRefresh();
	}

}
