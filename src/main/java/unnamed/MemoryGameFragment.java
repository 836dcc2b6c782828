/*
 * Runs a two-row matching game screen: the adapter builds the left buttons into the top row and
 * the right buttons into the bottom row, and this fragment lays out, animates and resets them. The
 * help button picks one random pair of left and right buttons with equal tags and toggles both
 * through the adapter. When an animation ends, WeakAnimationListener reports progress, takes the
 * buttons in cards out of both rows and resets selectedCards. It then either refreshes the pager
 * listeners once no visible items remain, or refills the rows after the row's disappearing
 * transition. A one-shot global layout listener installs the slide transitions and sizes every
 * button once the rows have been measured.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MemoryGameFragment extends BaseGameFragment<MatchGridAdapter> {
	/**
	 * Receives the left buttons: the end listener creates its left buttons with this row as
	 * parent.
	 */
	public LinearLayout topRow = null;
	public LinearLayout bottomRow = null;
	private FrameLayout container = null;
	/**
	 * Buttons that the end listener unchecks, hides and removes from both rows; created in
	 * onCreateView, so null before it runs.
	 */
	public List<ToggleButton> cards;
	/**
	 * Buttons that the end listener unchecks and sets back to the tb_loader background without
	 * removing them.
	 */
	private List<ToggleButton> selectedCards;
	public WeakAnimationListener endListener;
	/**
	 * Gates the help button; set on each accepted click and cleared either 500 ms later or by
	 * onDataChanged.
	 */
	boolean busy;
	/**
	 * Read from the container in onCreateView; it picks the entry animation resources and the
	 * slide direction of both rows.
	 */
	private boolean isRtl;
	
	public ImageButton helpButton;
	
	/**
	 * Holds the fragment only weakly, so an animation that outlives the view does not keep the
	 * fragment reachable; onDestroyView also nulls the field outright.
	 */
	static final class WeakAnimationListener implements Animation.AnimationListener {
		WeakReference<MemoryGameFragment> fragment;
		
		public WeakAnimationListener(MemoryGameFragment animFragment) {
			fragment = new WeakReference<MemoryGameFragment>(animFragment);
		}
		
		@Override
		public void onAnimationEnd(final Animation arg0) {
			// The no-argument Handler posts to the current thread's looper, so the rest of the
			// work runs after the animation callback has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					
					// The fragment is gone when onDestroyView cleared the field or the referent
					// was collected; then nothing runs and the field is nulled at the end.
					if (fragment != null && fragment.get() != null) {
						final MemoryGameFragment f = fragment.get();
						
						// Progress is itemCount minus the non-null visibleItems, e.g. itemCount 6
						// with 2 non-null entries gives notifyProgress(4, 6).
						int total = f.game.model.itemCount;
						int compared = 0;
						for (int i = 0; i < f.game.model.visibleItems.size(); i++) {
							if (f.game.model.visibleItems.get(i) != null) {
								compared++;
							}
						}
						
						total -= compared;
						f.notifyProgress(total, f.game.model.itemCount);
						
						// Each button is removed from both rows because it may sit in either one.
						for (int i = 0; i < f.cards.size(); i++) {
							ToggleButton button = f.cards.get(i);
							
							button.setAnimation(null);
							button.setChecked(false);
							button.setVisibility(View.GONE);
								
							f.topRow.removeView(button);
							f.bottomRow.removeView(button);
						}
						f.cards.clear();
						
						for (int i = 0; i < f.selectedCards.size(); i++) {
							ToggleButton button = f.selectedCards.get(i);
							
							button.setAnimation(null);
							button.setBackgroundResource(R.drawable.tb_loader);
							button.setChecked(false);
						}
						f.selectedCards.clear();
						
						// Stays true when every visibleItems entry is null, and also when the list
						// is empty.
						boolean noCardsLeft = true;
						MatchGridAdapter.MatchWordsModel model = f.game.model;
						
						for (int i = 0; i < model.visibleItems.size(); i++) {
							if (model.visibleItems.get(i) != null) {
								noCardsLeft = false;
								break;
							}
						}
						
						// With nothing left, the pager listeners are refreshed 1000 ms later and
						// no new buttons are built.
						if (noCardsLeft) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									f.pager.refreshListeners();
								}
							}, 1000);
							
							return;
						}
						else {
							// Waits for the top row's disappearing transition so new buttons enter
							// after removed ones leave; 0 ms when no transition has been installed
							// yet.
							int durationToWait = 0;
							LayoutTransition transitionForTopRow = f.topRow.getLayoutTransition();
							if (transitionForTopRow != null) {
								durationToWait = (int) transitionForTopRow.getDuration(LayoutTransition.DISAPPEARING);
							}
							
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									MatchGridAdapter adapter = f.game;
									
									// Refills only when some left buttons exist and the list is
									// shorter than model.itemCount. The list keeps null slots, so
									// created is its full size while trueMax counts the live
									// buttons. Example: model.itemCount 10, adapter.itemCount 4,
									// six slots with two live buttons gives two new pairs at
									// indices 6 and 7. A null seed skips its index without adding
									// anything.
									if (!adapter.leftButtons.isEmpty() && adapter.leftButtons.size() < adapter.model.itemCount) {
										int created = adapter.leftButtons.size();
										
										int trueMax = 0;
										for (int i = 0; i < adapter.leftButtons.size(); i++) {
											if (adapter.leftButtons.get(i) != null) {
												trueMax++;
											}
										}
										
										for (int i = 0; i < adapter.itemCount - trueMax; i++) {
											int index = i + created;
											
											WordGroup seed = adapter.model.setSeed(index);
											if (seed != null) {
												ToggleButton leftButton = adapter.createButton(f, seed, index, true, f.topRow);
												adapter.leftButtons.add(leftButton);
												
												ToggleButton rightButton = adapter.createButton(f, adapter.model.getItem(index), index, false, f.bottomRow);
												adapter.rightButtons.add(rightButton);
											}
										}
									}
									
									// Re-enabled after the refill step whether or not any buttons
									// were added; the empty-game branch above never reaches this.
									f.helpButton.setEnabled(true);
								}
							}, durationToWait);
							
						}
						return;
					}
					// Reached only when the reference was empty, so later posts find the field
					// null and do nothing.
					fragment = null;
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		busy = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Nothing can be built without both; the logged message names pager first when both are
		// null. Returning null gives the fragment no view, and onDestroyView returns early for the
		// same case.
		if (pager == null || game == null) {
			Exception e = new RuntimeException((pager == null ? "leGame_" : "gameController_") + "is null");
			Analytics.logException(e, false);
			
			return null;
		}
		
		endListener = new WeakAnimationListener(this);
		cards = new ArrayList<ToggleButton>();
		selectedCards = new ArrayList<ToggleButton>();
		
		//Inflate the container for the cards.
		final View mainLayout = inflater.inflate(R.layout.fragment_match, container, false);
        
		//Get the view pointers for our rows like top row and bottom row rows.
		topRow = (LinearLayout)mainLayout.findViewById(R.id.top);
        // The rows start empty and without inflated layout animations, so buildButtons is the only
        // source of buttons.
        topRow.setLayoutAnimation(null);
        topRow.removeAllViews();
        
        bottomRow = (LinearLayout)mainLayout.findViewById(R.id.bottom);
        bottomRow.setLayoutAnimation(null);
        bottomRow.removeAllViews();
        
        // In this class the container serves only for the layout-direction check below.
        this.container = (FrameLayout)mainLayout.findViewById(R.id.spaceForAds);
        this.container.setLayoutAnimation(null);
        
        //Initialize the button for the cards that are going to get drawn.
        game.buildButtons(this);
        
        //Add listener for the help button.
        helpButton = (ImageButton)mainLayout.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {										
        	@Override
        	public void onClick(View arg0) {
        		//Ignore clicks until the 500ms reset below has run.
        		if (busy) {
        			return;
        		}
        		
        		busy = true;
        		
        		//Hint: pick a random matching left/right pair and select both buttons.
        		MatchGridAdapter adapter = game;
        		List<ToggleButton> leftMatches = new ArrayList<ToggleButton>();
        		List<ToggleButton> rightMatches = new ArrayList<ToggleButton>();
        		
        		// Drops any half-made selection so the hint toggles start from an empty selection.
        		if (adapter.selectedButton != null) {
        			adapter.selectedButton.setChecked(false);
        			adapter.selectedButton = null;
        		}
        		
        		// Collects every left/right combination with equal tags into parallel lists, so
        		// one index names one pair; left tags must be non-null and, per the cast below,
        		// Integers.
        		for (int i = 0; i < adapter.leftButtons.size(); i++) {
        			ToggleButton leftButton = adapter.leftButtons.get(i);
        			if (leftButton != null) {
        				for (int j = 0; j < adapter.rightButtons.size(); j++) {
        					ToggleButton rightButton = adapter.rightButtons.get(j);
        					if (rightButton != null && leftButton.getTag().equals(rightButton.getTag())) {
        						leftMatches.add(leftButton);
        						rightMatches.add(rightButton);
        					}
        				}
        			}
        		}
        		
        		if (leftMatches.size() > 0) {
        			// Picks one pair uniformly, records the answer for its tag with false, then
        			// toggles the left and then the right button through the adapter.
        			int pick = new Random().nextInt(leftMatches.size());
        			adapter.recordAnswer(((Integer) leftMatches.get(pick).getTag()).intValue(), false);
        			adapter.onButtonToggled(MemoryGameFragment.this, leftMatches.get(pick), true);
        			adapter.onButtonToggled(MemoryGameFragment.this, rightMatches.get(pick), true);
        			new Pair<ToggleButton, ToggleButton>(leftMatches.get(pick), rightMatches.get(pick));
        		}
        		
        		//Prevent clicks from happening too often, but momentarily for 500ms.
                new Handler().postDelayed(new Runnable() {
                	@Override public void run() {
                		busy = false; 
                	}
                }, 500);
        	}
        });
        // Tags the button for the tutorial and queues the help step for the game screen.
        helpButton.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_HELP);
        TutorialManager tutorialManager = AppGlobal.getInstance().tutorialManager;
        getActivity();
        tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_HELP);
        
        isRtl = LayoutUtils.isViewRtl(this.container);
		
		// Entry animations run only on a fresh creation, not when the view is restored from saved
		// state.
		if (savedInstanceState == null) {
			animateRow(bottomRow, (isRtl ? R.anim.match_bottom_row_in_rtl : R.anim.match_bottom_row_in_ltr));
			animateRow(topRow, (isRtl ? R.anim.match_top_row_in_rtl : R.anim.match_top_row_in_ltr));
		}
		
		// Runs after the first layout pass, when the measured widths and heights used below are
		// known, and then unregisters itself.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
				if (game != null && topRow != null && bottomRow != null) {
					//Rows slide in and out horizontally; the direction depends on the layout direction.
					LayoutTransition bottomTransition = new LayoutTransition();
					// The bottom offset is the row width, positive in LTR and negative in RTL; the
					// top row uses the opposite sign. With width 720 in LTR, bottom buttons enter
					// from 720 to 0 and top buttons from -720 to 0, so the rows slide from
					// opposite sides.
					float transitionOffset = bottomRow.getMeasuredWidth();
					
					if (isRtl) {
						transitionOffset *= -1;
					}
					
					// The target stays null because LayoutTransition sets each animated child as
					// the target. The appearing start delay equals the disappearing duration, so
					// new buttons enter after old ones have left.
					ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationX", new float[] { transitionOffset, 0 } );
					animIn.setInterpolator(new AnticipateInterpolator());
					animIn.setDuration(bottomTransition.getDuration(LayoutTransition.APPEARING));
					animIn.setStartDelay(bottomTransition.getDuration(LayoutTransition.DISAPPEARING));
					
					ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationX", new float[] { 0, transitionOffset } );
					animOut.setInterpolator(new AccelerateInterpolator());
					animOut.setDuration(bottomTransition.getDuration(LayoutTransition.DISAPPEARING));
					
					bottomTransition.setAnimator(LayoutTransition.APPEARING, animIn);
					bottomTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
					
					bottomRow.setLayoutTransition(bottomTransition);
	
					LayoutTransition topTransition = new LayoutTransition();
					transitionOffset = topRow.getMeasuredWidth();
					
					if (!isRtl) {
						transitionOffset *= -1;
					}
					
					animIn = ObjectAnimator.ofFloat(null, "translationX", new float[] { transitionOffset, 0 } );
					animIn.setInterpolator(new AnticipateInterpolator());
					animIn.setDuration(topTransition.getDuration(LayoutTransition.APPEARING));
					animIn.setStartDelay(topTransition.getDuration(LayoutTransition.DISAPPEARING));
					
					animOut = ObjectAnimator.ofFloat(null, "translationX", new float[] { 0, transitionOffset } );
					animOut.setInterpolator(new AccelerateInterpolator());
					animOut.setDuration(topTransition.getDuration(LayoutTransition.DISAPPEARING));
					
					topTransition.setAnimator(LayoutTransition.APPEARING, animIn);
					topTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
					
					topRow.setLayoutTransition(topTransition);
					
					MatchGridAdapter gameController = game;
					// The top row's measured height becomes availableHeight, and sizeLayout
					// rewrites every live button's params before requestLayout applies them.
					gameController.availableHeight = topRow.getMeasuredHeight();
					
					for (View boxButton : gameController.leftButtons) {
						if (boxButton != null) {
							LinearLayout.LayoutParams leftButtonParams = (LinearLayout.LayoutParams)boxButton.getLayoutParams();
							gameController.sizeLayout(leftButtonParams);
							
							boxButton.requestLayout();
						}
					}
		            
		            for (View boxButton : gameController.rightButtons) {
		            	if (boxButton != null) {
			                LinearLayout.LayoutParams rightButtonParams = (LinearLayout.LayoutParams)boxButton.getLayoutParams();
			                gameController.sizeLayout(rightButtonParams);
			                
			                boxButton.requestLayout();
		            	}
		            }
				}
				
				// removeOnGlobalLayoutListener exists from API 16; older platforms use the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					return;
				}
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
       });
		
        return mainLayout;
    }
	
	/**
	 * The controller applies the animation to each child in reverse order. The duration, rounded
	 * to 333 ms, is set on the same animation object the controller holds, so it takes effect. The
	 * row plays it on its next layout.
	 */
	private void animateRow(ViewGroup row, int animResID) {
		//Load the animation resource.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), animResID);
		
		LayoutAnimationController controller = new LayoutAnimationController(anim);
		anim.setDuration(Math.round(333.3333333333333));
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        
        row.setLayoutAnimation(controller);
	}
	
	@Override
	public void onDataChanged() {
		super.onDataChanged();
		
		// New data clears busy, so the help button answers at once rather than after the 500 ms
		// reset.
		busy = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Drops the entry layout animations set in onCreateView.
		if (topRow != null) topRow.setLayoutAnimation(null);
		if (bottomRow != null) bottomRow.setLayoutAnimation(null);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (pager == null || game == null) {
			return;
		}
		
		// Clears both lists and cuts the listener's reference, so a pending end callback finds no
		// fragment and skips its work.
		if (cards != null) cards.clear();
		if (selectedCards != null) selectedCards.clear();
		
		if (endListener != null) {
			endListener.fragment = null;
			endListener = null;
		}
	}
	
	//Unchecks every button in both rows
	public void clearSelection() {
		// A child that is not a ToggleButton throws on the cast; the exception is swallowed, so
		// that child stays null and is skipped.
		for (int i = 0; i < topRow.getChildCount(); i++) {
			ToggleButton button = null;
			try {
				button = (ToggleButton)topRow.getChildAt(i);
			} catch (Exception e) {
				
			}
			
			if (button != null) {
				button.setChecked(false);
			}
		}
		
		for (int i = 0; i < bottomRow.getChildCount(); i++) {
			ToggleButton button = null;
			try {
				button = (ToggleButton)bottomRow.getChildAt(i);
			} catch (Exception e) {
				
			}
			
			if (button != null) {
				button.setChecked(false);
			}
			
		}
	}
	
}
