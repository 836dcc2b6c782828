/*
 * Runs a word practice screen built on a ViewPager whose pages are per-word option cards,
 * optionally followed by an ad page and a store page, all made by the nested GamePagerAdapter.
 * Shared header and footer controls sit outside the pager, and scroll and selection callbacks
 * switch them between word content, the completed page and the finished page. Once a card is more
 * than half visible, the fragment asks the game controller to show its word. Every button click
 * goes through WeakClickListener, which dispatches on the integer tag each view gets in
 * onCreateView. A Handler runs delayed tasks: it shows the arrows after 5 s and re-enables speech
 * 3 s after recognition starts, and onPause and onPageSelected cancel those tasks. The current
 * page, the layout flags, the ad position, the page states and the hint flag go into the
 * saved-state bundle, so a recreated fragment rebuilds the same pages.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvotix.base.GameActivity;
import com.norvotix.base.StoreActivity;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.HintLayout;
import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings( {"EmptyCatchBlock", "ValueOfIncrementOrDecrementUsed"} )
public final class WordPracticeFragment extends BaseGameFragment<GameController> implements DynamicPosLayout.SwitchListener,
	 ViewPager.OnPageChangeListener, TouchDialogFragment.TouchDialogListener
{
	private TextView titleView = null;
	private TextView infoTextView = null;
	private ImageButton repeatButton = null;
    private ImageButton speechButton;
    private ImageButton slowButton;
    private View infoButton;
    private View leftArrow;
    private View rightArrow;
    private View completedView;
    private View contentView;
    private View finishedView;
    private Button nextButton;
    private Button continueButton;
    private CheckBox toggleCheckBox;

    // Last selected page, saved as "siLUP". onPageSelected compares a new position with it before
    // storing it, so it decides whether a sound loads and whether auto-speak ends.
    private int currentPage = 0;
    // Passed to the adapter as adPage: when true, an ad page follows the last word. It is computed
    // only on first creation and restored afterwards, so a recreated pager has the same page
    // count.
    private boolean wideScreen;
    // Passed to the adapter as extraPage: when true, a store page is added at the end.
    // onDataChanged clears it after dropping that page.
    private boolean autoStart;
    // Set by onPageReady so that repeated replay taps within a second are ignored. It is cleared
    // by the delayed task, by any scroll callback and by page selection.
    private boolean pageChangeBlocked;
    // False for 3 s after speech recognition starts. While it is false, taps on the speech button
    // are ignored.
    public boolean speechReady;
    private boolean speechAvailable;
    // Set when a panel opens in active mode, after onRefresh has run. Closing the panel or
    // changing page clears it and calls onRefresh again.
    private boolean autoSpeak;
    // Saved as "siSH". Once true, onPageReady stops offering the hint for this fragment state.
    boolean hintShown;
    private boolean resetRequested;

    // One entry per pager page, created as zeros in onCreateView when nothing was restored.
    // onDataChanged sets every entry back to 0.
    public ArrayList<Integer> pageStates;
    // Loaded lazily by censorWords and reloaded whenever it is null or empty.
    private ArrayList<String> hiddenWords;
    private GamePagerAdapter pagerAdapter;
    private Handler handler;

    private WeakClickListener clickListener;
    private UserViewPager pager;

    // Counts scroll callbacks while the last page is being dragged. onPageScrolled uses it to
    // treat an over-swipe as "next".
    private int swipeCount;
    DynamicPosLayout positionLayout;
    HintLayout hintLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the values written by onSaveInstanceState under the same keys. A fresh start
        // resets them.
        if (savedInstanceState != null)
        {
        	currentPage = savedInstanceState.getInt("siLUP");
        	autoSpeak = savedInstanceState.getBoolean("siSAP");
            pageStates = savedInstanceState.getIntegerArrayList("siVRR");
            hintShown = savedInstanceState.getBoolean("siSH");
        }
        else { currentPage = 0; autoSpeak = false; pageStates = null; hintShown = false; }

        speechReady = true;
        handler = new Handler();
        swipeCount = 0;
        pageChangeBlocked = false;

        // Ads are started with the application context, not the activity.
        AppGlobal.getInstance().adManager.startAds(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View myFragmentView = inflater.inflate(R.layout.ab_frag_game_view, container, false);
        // fragmentPosition comes from the base class and tags the root view.
        myFragmentView.setTag(fragmentPosition);

        // Without the base pager or the controller no view is built. onDestroyView checks the same
        // condition and skips its cleanup in that case.
        if (super.pager == null || game == null)
        {
            Analytics.logException(new RuntimeException((super.pager == null ?  "leGame" : "gameController") + "_is null"), false);
            return null;
        }

        // One listener serves every button. It holds the fragment only through a weak reference,
        // which onDestroyView clears.
        clickListener = new WeakClickListener(this);

        titleView = myFragmentView.findViewById(R.id.gameTitle);
        // The tag records which page the header currently shows. onPageScrolled compares it with
        // the scroll position so content reloads only when that page changes.
        titleView.setTag(currentPage);

        infoTextView = myFragmentView.findViewById(R.id.infoText);
        infoTextView.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_PHONEME);

        leftArrow = myFragmentView.findViewById(R.id.leftArrow);
        rightArrow = myFragmentView.findViewById(R.id.rightArrow);
        // The arrows start hidden; scheduleAutoHide shows them 5 s later.
        updateArrows(false);

        // These tags are the keys WeakClickListener switches on: 2 replay, 3 info, 4 back, 5 and 8
        // advance, 7 speech, 9 slow replay.
        leftArrow.setTag(4);
        rightArrow.setTag(5);
        rightArrow.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);

        repeatButton = myFragmentView.findViewById(R.id.replayButton);
        repeatButton.setTag(2);
        repeatButton.setOnClickListener(clickListener);

        speechButton = myFragmentView.findViewById(R.id.speechButton);
        speechButton.setTag(7);
        speechButton.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
        speechButton.setOnClickListener(clickListener);

        slowButton = myFragmentView.findViewById(R.id.slowButton);
        slowButton.setTag(9);
        slowButton.setOnClickListener(clickListener);

        // No adapter exists yet at this point, so when speech is available refreshSpeechButton
        // shows the button without checking the current page.
        refreshSpeechButton();

        completedView = myFragmentView.findViewById(R.id.completed);
        contentView = myFragmentView.findViewById(R.id.content);

        completedView.setVisibility(View.GONE);
	    
	    finishedView = myFragmentView.findViewById(R.id.finished);
	    
	    nextButton = myFragmentView.findViewById(R.id.nextButton);
	    nextButton.setTag(8);
	    nextButton.setOnClickListener(clickListener);
	    
	    continueButton = myFragmentView.findViewById(R.id.continueButton);
	    // Continue shares tag 5 with the right arrow, so both advance through onMainButtonClick.
	    continueButton.setTag(5);
	    continueButton.setOnClickListener(clickListener);

	    finishedView.setVisibility(View.GONE);

        infoButton = myFragmentView.findViewById(R.id.infoButton);
        infoButton.setTag(3);
        infoButton.setClickable(true);
        infoButton.setOnClickListener(clickListener);
        infoButton.setVisibility(View.INVISIBLE);

        toggleCheckBox = myFragmentView.findViewById(R.id.toggleMode);

        // Stores the checkbox state both in the in-memory preferences and under "hoa". apply()
        // writes to disk asynchronously.
        final CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserPreferences preferences = AppGlobal.getInstance().preferences;
                preferences.hintOnAdvanced = isChecked;

                final SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
                editor.putBoolean("hoa", preferences.hintOnAdvanced);
                editor.apply();
            }
        };

        toggleCheckBox.setVisibility(View.VISIBLE);
        toggleCheckBox.setOnCheckedChangeListener(changeListener);
        // The listener is registered first, so it fires if the stored value differs from the
        // checkbox's initial state and writes that same value back.
        toggleCheckBox.setChecked(AppGlobal.getInstance().preferences.isHintOnAdvanced());

        positionLayout = myFragmentView.findViewById(R.id.footerContainer);

        SoundPlayer.getInstance(getContext());
        // With slow play supported, a long press on the slow or repeat button starts a footer
        // switch toward the right and hides the hint. Otherwise the slow button is removed
        // entirely.
        if (SoundPlayer.requireInstance().backend.isSlowPlaySupported())
        {
            final View.OnLongClickListener touchListener = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    positionLayout.startSwitch(view, DynamicPosLayout.Direction.D_RIGHT, true);
                    hideHint();
                    return true;
                }
            };

            // Register long click listeners
            slowButton.setOnLongClickListener(touchListener);
            repeatButton.setOnLongClickListener(touchListener);
            positionLayout.getChildAt(0).setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SLOW_PLAY);
            positionLayout.setEventHandler(this);
        }
        else
        {
        	positionLayout.removeView(slowButton);
        }

        hintLayout = myFragmentView.findViewById(R.id.hintLayout);

        // The layout flags are decided once and restored afterwards, because the adapter's page
        // count depends on them.
        if (savedInstanceState == null)
        {
            final Point size = LayoutUtils.getScreenSize(getActivity());
            // The last condition measures the short screen side in dp. For example, 1080 px at
            // density 3.0 gives 360 and passes, while 1080 px at density 3.5 gives about 308 and
            // fails.
            final boolean nativeEnabled = !BitmapUtils.cacheSizeFor(getActivity()).equals(BitmapUtils.ImageCacheSize.LOW) &&
                !AppGlobal.getInstance().preferences.hasPurchasedAny() &&
                !AppGlobal.getInstance().preferences.isUserAdRemoved() &&
                AppGlobal.getInstance().adManager.isReady() && AdLoader.isNetworkConnected(getActivity()) &&
                (Math.min(size.x, size.y) / getActivity().getResources().getDisplayMetrics().density) >= 340.0f;

            // Calculate which layout to be shown
            wideScreen = nativeEnabled;
            // "? false : true" negates the whole OR, so autoStart is true only when none of the
            // four conditions holds.
            autoStart = AppGlobal.getInstance().preferences.isHintOnAdvanced() ||
            	WordGroup.WordGroupUtils.isAlternateId(super.pager.pageId) ||
                AppGlobal.getInstance().preferences.hasPurchasedAny() ||
                AppGlobal.getInstance().preferences.isUserAdRemoved() ? false : true;
        }
        else
        {
            wideScreen = savedInstanceState.getBoolean("siCSNA");
            autoStart = savedInstanceState.getBoolean("siCSOA");
        }

        // Initialize view pager

        pager = myFragmentView.findViewById(R.id.gamePager);
        pagerAdapter = new GamePagerAdapter(getChildFragmentManager(), game, this, wideScreen, autoStart);
        // The restored ad position replaces the one the constructor just computed.
        if (savedInstanceState != null) pagerAdapter.adPosition = savedInstanceState.getInt("siNAP");
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side alive, so getFragment can find neighbouring cards
        // when their panels must be closed.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(currentPage);
        PagerUtils.setup(pager);

        // The header state matches the page the pager was restored to: the completed view, the
        // finished view, or the word content plus a request to the controller.
        final int currentPosition = getCurrentPosition();

        if (pagerAdapter.isCompletedPage(currentPosition)) showCompleted();
        else if (pagerAdapter.isFinishedPage(currentPosition)) showFinished();
        else
        {
        	// Load current image
	        showContent();
	        showContentHidingHint();
            game.showPage(this, false);
        }

        // Create page state list if not present
        if (pageStates == null)
        {
            // Only created when nothing was restored; the list size equals the current page count.
            pageStates = new ArrayList<>(pagerAdapter.getCount());
	        for (int i = 0; i < pagerAdapter.getCount(); i++)
		        pageStates.add(0);
        }

        return myFragmentView;
    }

    // A data change sets every page state to 0 and jumps to the first page without animation.
    // notifyDataSetChanged keeps the existing pages, because getItemPosition reports them
    // unchanged.
    @Override
    public void onDataChanged()
    {
        super.onDataChanged();

        if (pageStates != null)
            for (int i = 0; i < pageStates.size(); i++)
                pageStates.set(i, 0);

        currentPage = 0;
	    resetRequested = true;

        if (pagerAdapter != null && pager != null)
        {
            pager.setCurrentItem(currentPage, false);
            pagerAdapter.notifyDataSetChanged();

            if (AppGlobal.getInstance().preferences.isHintOnAdvanced() && autoStart)
            {
                // Drop the extra page
                final GamePagerAdapter adapter = pagerAdapter;
                // Worked example: 10 words with an ad page give 11 pages, and the extra page sits
                // at 11, so the count is 12. After the decrement the count is 11, delete(11)
                // untracks that page, and getItemPosition then reports it as POSITION_NONE.
                if (adapter.hasExtraPage)
                {
                    adapter.hasExtraPage = false;
                    adapter.extraPagePosition = -1;
                    adapter.pageCount--;
                    adapter.fragments.delete(adapter.pageCount);
                    adapter.notifyDataSetChanged();
                }
                autoStart = false;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        speechReady = true;
        // Arrows hidden by onPause's cancellation reappear 5 s after resuming.
        scheduleAutoHide();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pending arrow and speech tasks are cancelled; onResume marks speech ready and schedules
        // the arrow task again.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// Always call the superclass so it can save the view hierarchy state
    	super.onSaveInstanceState(savedInstanceState);

    	// Keys here must match those read in onCreate and onCreateView.
    	savedInstanceState.putInt("siLUP", currentPage);
	    // When onCreateView built no adapter, -1 is saved, the value used when there is no ad
	    // page.
	    savedInstanceState.putInt("siNAP", pagerAdapter != null ? pagerAdapter.adPosition : -1);
    	savedInstanceState.putBoolean("siCSNA", wideScreen);
    	savedInstanceState.putBoolean("siCSOA", autoStart);
	    savedInstanceState.putBoolean("siSAP", autoSpeak);
	    savedInstanceState.putIntegerArrayList("siVRR", pageStates);
	    savedInstanceState.putBoolean("siSH", hintShown);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // When onCreateView returned early, no listener or pager exists, so there is nothing to
        // release.
        if (super.pager == null || game == null) return;

        // After the weak reference is cleared, any late click returns at its first check.
        if (clickListener != null) clickListener.owner.clear();
        if (pager != null) pager.clearOnPageChangeListeners();
    }

    // Works on a copy of the list. For each hidden word, every entry containing it has the word
    // replaced by its first character followed by one asterisk per remaining character.
    public ArrayList<String> censorWords(ArrayList<String> from)
    {
    	final ArrayList<String> _saWords = new ArrayList<>(from);
    	
    	try
    	{
    		// An empty loaded list leaves the field empty, so the list loads again on every call.
    		if (hiddenWords == null || hiddenWords.size() == 0) hiddenWords = LayoutUtils.loadSlangWords(getActivity());
    		
	        for (String word : hiddenWords)
	        	for (int j = 0; j < _saWords.size(); j++)
	        	{
	        		String oldName = _saWords.get(j);

	        		if (!oldName.contains(word)) continue;
	        		// replaceAll(".", "*") turns each remaining character into an asterisk: "abcd"
	        		// becomes "a***".
	        		final String newName = word.substring(0, 1) + word.substring(1).replaceAll(".", "*");
	        		_saWords.set(j, oldName.replaceAll(word, newName));
	        	}
    	}
    	catch (Exception ignored) {}
	    
	    // Any exception, such as an empty hidden word making substring(0, 1) throw, ends the loop,
	    // and the partly censored copy is returned.
	    return _saWords;
    }

    @Override
    public void onPanelOffset(View panel, float offset)
    { super.onPanelOffset(panel, offset); }

    public void setTitle(CharSequence title)
    {
    	if (titleView == null) return;
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle)
    {
        if (infoTextView == null || subtitle == null) return;
        // API 24 and later require a flag argument; legacy mode keeps the older parsing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            infoTextView.setText(Html.fromHtml(subtitle.toString(), Html.FROM_HTML_MODE_LEGACY));
        else
            //noinspection deprecation
            infoTextView.setText(Html.fromHtml(subtitle.toString()));
    }

    // Called when a card attaches. It sets the card's title from its word group, registers the
    // card weakly under the group id, and asks the loader for images near that id.
    @Override
    public void onSelect(GameOptionsFragment selected)
    {
        final GameController controller = this.game;
        if (selected.position < 0)
        {
            Analytics.logException(new Exception("invalid image fragment position"), false);
            return;
        }

        final WordGroup item = controller.reviewLoader.getWordGroup(selected.position);
        final String name = item.pronunciation;
        selected.title.setText(name);
        controller.optionsRefs.put(item.id, new WeakReference<>(selected));
        controller.reviewLoader.loadImagesAround(item.id, controller.reviewLoader.order, controller);
    }

    // Returns -1 before the pager exists.
    public int getCurrentPosition()
    {
        if (pager == null) return -1;
    	return pager.getCurrentItem();
    }
    
    // Returns null for the ad and store pages, and for any page the adapter is not currently
    // holding.
    public GameOptionsFragment getFragmentAt(int position)
    {
        if (pagerAdapter.isCompletedPage(position)) return null;
	    if (pagerAdapter.isFinishedPage(position)) return null;
    	
    	return (GameOptionsFragment) pagerAdapter.getFragment(position);
    }

    public int getCurrentIndex()
    {
        if (pager == null) return -1;
        final int position = pager.getCurrentItem();
        return pagerAdapter.getItemIndex(position);
    }

    // Converts a word index to a pager position so that an index past the ad page finds the right
    // card.
    public GameOptionsFragment getPageFragment(int position)
    {
        final int alternateIndex = pagerAdapter.getPagePosition(position);
        return (GameOptionsFragment) pagerAdapter.getFragment(alternateIndex);
    }

    // Plays the current word's sound, slowed when requested, and restarts the base pager if it is
    // active. Repeat taps are then blocked for one second. A hint may also appear first.
    private void onPageReady(boolean slow)
    {
        if (pageChangeBlocked) return;

        pageChangeBlocked = true;
        game.loadSound(this, true, slow);
        // Replay audio in audio mode
        if (super.pager.active) super.pager.activate();

        // Check if need to present hint dialog
        if (!hintShown && AppGlobal.getInstance().preferences.getUserHighScore() < 3)
        {
            final View view = getActivity().findViewById(R.id.hintPointLayout);
            final String hint = getString(slow ? R.string.SPEECH_GAME_HINT : R.string.GAME_HINT);
            final ViewTreeObserver vto = hintLayout.getViewTreeObserver();

            // Show hint layout
            hintLayout.setVisibility(View.VISIBLE);

            // A width of 0 means the hint layout is not measured yet. The hint then waits for the
            // next global layout pass, and the listener removes itself so it fires only once.
            if (hintLayout.getWidth() > 0)
            {
                hintLayout.show(positionLayout.getChildAt(0), view, hint);

                hintShown = true;
                AppGlobal.getInstance().preferences.incrementUserHighScore();
            }
            else if (vto.isAlive())
            {
                // Call when layout is calculated
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        final ViewTreeObserver vtoh = hintLayout.getViewTreeObserver();
                        hintLayout.show(positionLayout.getChildAt(0), view, hint);

                        hintShown = true;
	                    AppGlobal.getInstance().preferences.incrementUserHighScore();

                        // removeOnGlobalLayoutListener exists only from API 16; older releases use
                        // the deprecated name.
                        if (android.os.Build.VERSION.SDK_INT >= 16) vtoh.removeOnGlobalLayoutListener(this);
                        else vtoh.removeGlobalOnLayoutListener(this);
                    }
                });
                hintLayout.requestLayout();
            }
        }

        // This uses a new Handler rather than the field, so onPause's cancellation does not reach
        // it and the block always lifts after 1000 ms.
        new Handler().postDelayed(new Runnable() { @Override public void run() { pageChangeBlocked = false; } }, 1000);
    }

    @Override
    public void onSecondaryButtonClick(int position)
    {
        // On the first page there is nothing to go back to.
        if (position <= 0) return;
        pager.setCurrentItem(position - 1);
    }

    @Override
    public void onMainButtonClick(int position)
    {
        // On the last page, "next" closes any open panels on that page and calls onDismissed on
        // every tracked page. Then the base pager refreshes its listeners. Any other page just
        // advances one position.
        if (position >= pagerAdapter.getCount() - 1)
        {
	        if (!pagerAdapter.isCompletedPage(position) && !pagerAdapter.isFinishedPage(position))
	        {
                GameOptionsFragment current = (GameOptionsFragment) pagerAdapter.getFragment(position);
		        if (current != null && current.phonemesOpen) current.togglePhonemes();
		        if (current != null && current.speechOpen) current.hideSpeech();
	        }

            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
            	TouchDialogFragment fragment = pagerAdapter.getFragment(i);
            	if (fragment == null) continue;
            	fragment.onDismissed();
            }

            super.pager.refreshListeners();
        }
        else pager.setCurrentItem(position + 1);
    }

    @Override
    public void onRefresh()
    {
        final GameActivity activity = (GameActivity) getActivity();
        // Simulates a tap on the activity's auto-play button; the cast assumes the host is a
        // GameActivity.
        if (activity.autoPlayButton != null) activity.onButtonClick(activity.autoPlayButton);
    }

    @Override
	public int getValueAt(final int position)
    {
        // Returns 0 when there is no controller or no index list.
        if (game == null) return 0;
        final GameController.ReviewLoader loader = game.reviewLoader;
        if (loader.wordIndexes == null) return 0;
        return loader.wordIndexes.get(position);
    }

    @Override
    public WordGroup getCurrentItem()
    { return super.pager == null ? null : super.pager.pageModel; }

    @Override
    public WordGroup getItemAt(final int position)
    {
        return (game == null || pagerAdapter == null) ? null :
	        game.getWordGroup(position);
    }

    @Override
    public void onReset()
    {
        final GameController controller = this.game;
        final WordGroup item = controller.getWordGroup(this.getCurrentIndex());
        // Flips the hidden flag of the word on the current page and passes the loader and the word
        // group to the product repository.
        item.hidden = !item.hidden;
        final GameController.ReviewLoader loader = controller.reviewLoader;
        AppGlobal.getInstance().productRepository.updatePurchase(loader, item);
    }

    @Override
    public void onToggle(boolean show)
    {
        // A toggle either way makes speech available again.
        speechReady = true;

        // Refresh when expanded in audio mode
        if (show && super.pager.active)
        {
            autoSpeak = true;
            onRefresh();
        }

        if (!show && autoSpeak)
        {
            autoSpeak = false;
            onRefresh();
        }
    }

    @Override
    public void onSwitched()
    {
        hideHint();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Any state but dragging (1) resets the swipe count
        if (state != 1) swipeCount = 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix)
    {
        // Any movement unblocks replay and hides the hint.
        pageChangeBlocked = false;
        hideHint();

        // While dragging on the last page, every third scroll callback counts as advancing, which
        // completes the game through onMainButtonClick.
        if (position == pagerAdapter.getCount() - 1)
        {
            // Repeated swipes past the last page act as "next"
            if (++swipeCount > 2)
            {
                swipeCount = 0;
                onMainButtonClick(position);
            }
        }
        else swipeCount = 0;
 
        updateArrows(false);

        // Switch content once a page is more than half visible
    	final int visibleIndex = (int) titleView.getTag();
        
        // Example: at position 3 with offset 0.7 the header switches to page 4, and with offset
        // 0.3 it switches back to page 3. The tag check stops a reload on every callback.
        if (positionOffset > 0.5f && visibleIndex != position + 1)
        {
            // Gives -1 for the ad and store pages, but only word pages use it.
            final int alternateIndex = pagerAdapter.getItemIndex(position + 1);

        	// Update state
            titleView.setTag(position + 1);

        	if (pagerAdapter.isCompletedPage(position + 1)) showCompleted();
	        else if (pagerAdapter.isFinishedPage(position + 1)) showFinished();
	        else
        	{
	        	// Load new image
		        showContent();
		        showContentHidingHint();
                game.showWord(this, alternateIndex);
        	}
            // Returning here keeps the second branch from reverting the header within the same
            // callback.
            return;
        }

        if (positionOffset <= 0.5f && visibleIndex != position)
        {
            final int alternateIndex = pagerAdapter.getItemIndex(position);

        	// Update state
            titleView.setTag(position);

        	if (pagerAdapter.isCompletedPage(position)) showCompleted();
	        else if (pagerAdapter.isFinishedPage(position)) showFinished();
	        else
        	{
	        	// Load new image
		        showContent();
		        showContentHidingHint();
                game.showWord(this, alternateIndex);
        	}
        }
    }

    // Hides every word control and shows the completed view in their place.
    private void showCompleted()
    {
        // Update view state
        hideHint();
        contentView.setVisibility(View.INVISIBLE);
        positionLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        finishedView.setVisibility(View.GONE);
        completedView.setVisibility(View.VISIBLE);
    }

    private void showContent()
    {
        // Update view state
        contentView.setVisibility(View.VISIBLE);
        positionLayout.setVisibility(View.VISIBLE);
        // Follows speechAvailable as last computed by refreshSpeechButton.
        speechButton.setVisibility(speechAvailable ? View.VISIBLE : View.INVISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        completedView.setVisibility(View.GONE);
        finishedView.setVisibility(View.GONE);
    }

    private void showFinished()
    {
        // Hide hint if shown
        hideHint();

        // Update view state
        contentView.setVisibility(View.INVISIBLE);
        positionLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        completedView.setVisibility(View.INVISIBLE);
        finishedView.setVisibility(View.VISIBLE);
    }

    private void showContentHidingHint()
    {
        showContent();
        finishedView.setVisibility(View.GONE);
    }

    // Selecting a page hides the hint, resets the blocking and speech flags, reports progress, and
    // loads the word's sound only when the page is a new word page.
    @Override
    public void onPageSelected(final int position)
    {
        hideHint();
        pageChangeBlocked = false;
        speechReady = true;
        notifyProgress(position, pagerAdapter.getCount());

        if (currentPage != position && !pagerAdapter.isCompletedPage(position) && !pagerAdapter.isFinishedPage(position))
            game.loadSound(this, false, false);

        // Cancels the pending arrow and speech tasks; the arrow task is posted again just below.
        if (handler != null) handler.removeCallbacksAndMessages(null);

        updateArrows(false);
        scheduleAutoHide();

        // Close open panels on the other pages
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
        	if (pagerAdapter.isCompletedPage(i) || pagerAdapter.isFinishedPage(i)) continue;

            GameOptionsFragment item = (GameOptionsFragment) pagerAdapter.getFragment(i);
	        if (item != null && i != position && item.phonemesOpen) item.togglePhonemes();
	        if (item != null && i != position && item.speechOpen) item.hideSpeech();
        }
        
        // Set the new page as current selection
        if (currentPage != position)
        {
	        // A pending auto-speak ends with one more onRefresh before the flag is cleared.
	        if (autoSpeak) onRefresh();

	        autoSpeak = false;
            currentPage = position;
        }

        // Restart audio in audio mode
        if (super.pager != null && super.pager.active)
        {
            // Deactivating then activating the base pager restarts its audio for the new word.
            super.pager.deactivate();
            super.pager.activate();
        }

        refreshSpeechButton();
    }

    // Shows the arrows after 5000 ms unless the task is cancelled first.
    private void scheduleAutoHide()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() { updateArrows(true); }
        }, 5000);
    }

	public void updateArrows(boolean show)
	{
        // In active mode only hiding takes effect. When shown, the left arrow appears on any page
        // but the first, and the right arrow appears on every page, the last included.
        if (show && super.pager != null && super.pager.active) return;
        if (leftArrow == null || rightArrow == null) return;
		leftArrow.setVisibility(show && getCurrentPosition() > 0 ? View.VISIBLE : View.INVISIBLE);
		rightArrow.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
	}

    // onToggle(true) runs even when recognition cannot start. Recognition needs a verified config
    // and a network connection. Results arrive at the activity under request code 18.
    private boolean startSpeechRecognition()
    {
        onToggle(true);

        WordInfo config = LayoutUtils.getUkrainianConfig();
        boolean enabled = config != null && config.verified && AdLoader.isNetworkConnected(getActivity());
        if (!enabled) return false;

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, config.source);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.SPEECH_PROMPT));

        try { getActivity().startActivityForResult(intent, 18); }
        catch (ActivityNotFoundException e)
	    {
		    // A device with no recognizer activity counts as unsupported, and the caller shows a
		    // dialog.
		    Log.e("GFV", "Exception:" + e.toString());
		    return false;
	    }

        speechReady = false;

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() { speechReady = true; }
        }, 3000);

        return true;
    }

    // When the adapter exists, only a word card the adapter holds makes the button visible;
    // otherwise its visibility stays unchanged. The speech tutorial step is queued whenever speech
    // is available.
    private void refreshSpeechButton()
    {
        // As in startSpeechRecognition, a missing config counts as unavailable.
        WordInfo config = LayoutUtils.getUkrainianConfig();
        speechAvailable = true;

        if (config != null && config.verified && AdLoader.isNetworkConnected(getContext()))
        {
            if (pagerAdapter != null)
            {
                final GameOptionsFragment current = getFragmentAt(getCurrentPosition());
                if (current != null) speechButton.setVisibility(View.VISIBLE);
            }
            else speechButton.setVisibility(View.VISIBLE);
        }
        else { speechAvailable = false; speechButton.setVisibility(View.INVISIBLE); }
        if (speechAvailable) AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
    }

    // Hides the hint layout completely, so it takes no space.
    final void hideHint() { hintLayout.setVisibility(View.GONE); }

    static final class WeakClickListener implements View.OnClickListener
    {
        final WeakReference<WordPracticeFragment> owner;

        public WeakClickListener(WordPracticeFragment fragment)
        { this.owner = new WeakReference<>(fragment); }

        @Override
        public void onClick(View v)
        {
            // Returns once the fragment is gone or onDestroyView has cleared the reference.
            if (owner.get() == null) return;

            final WordPracticeFragment fragment = owner.get();
            // Every click hides the hint, even one on a view without a tag.
            fragment.hideHint();

            if (v == null || v.getTag() == null) return;

            switch ((int) v.getTag())
            {
                case 2:
                {
                    fragment.onPageReady(false);
                }
                break;

                case 3:
                {
                    try
                    {
                        // On a page without a word card this throws, and the catch below swallows
                        // it. togglePhonemes returns whether the panel is now open.
                        final boolean expanded = fragment.getFragmentAt(fragment.getCurrentPosition()).togglePhonemes();

                        if (expanded && ((BaseGameFragment<GameController>) fragment).pager.active)
                        {
                            fragment.autoSpeak = true;
                            fragment.onRefresh();
                        }

                        if (!expanded && fragment.autoSpeak)
                        {
                            fragment.autoSpeak = false;
                            fragment.onRefresh();
                        }

                        // Index 2 of the compound drawables is the right-hand drawable, which is
                        // then cast and its animation started.
                        fragment.infoTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                expanded ? R.drawable.ic_collapse_anim:
                                        R.drawable.ic_expand_anim, 0);
                        ((AnimationDrawable) fragment.infoTextView.getCompoundDrawables()[2]).start();

                        fragment.hideHint();
                    }
                    catch (Exception ignored) {}
                }
                break;

                case 4: { fragment.onSecondaryButtonClick(fragment.getCurrentPosition()); } break;
                case 5:
                // Both the continue button and the right arrow share the advance path with tag 8.
                case 8: { fragment.onMainButtonClick(fragment.getCurrentPosition()); } break;

                case 6:
                {
                    Intent intent = new Intent(fragment.getActivity(), StoreActivity.class);
                    intent.putExtra("pSource", GameConstants.AdPlacement.NATIVE_AD.ordinal());
                    // Opens the store with the native-ad placement ordinal as its source; the
                    // result returns under request code 15.
                    fragment.getActivity().startActivityForResult(intent, 15);
                }
                break;

                case 7:
                {
                    // The dialog appears only when speech was ready and recognition failed to
                    // start; taps during the 3 s wait do nothing.
                    if (fragment.speechReady && !fragment.startSpeechRecognition())
                        ((BaseGameFragment<GameController>) fragment).pager.dispatchEvent(MaterialDialogFragment.Mode.second, fragment.getString(R.string.APP_NAME),
                            fragment.getString(R.string.SPEECH_UNSUPPORTED));
                }
                break;

                case 9: { fragment.onPageReady(true); } break;
            }
        }
    }

    /**
     * Pages of the card pager: one options card per word, then the native ad page (the
     * completed page) when an ad is shown, then the extra store page (the finished page) at the
     * end. Word pages come first, so a word page's position is also its word index.
     */
    static final class GamePagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Each created page gets this listener, which is the fragment itself.
         */
        final TouchDialogFragment.TouchDialogListener host;
        /**
         * Tracks the pages currently instantiated, keyed by pager position.
         */
        final SparseArray<TouchDialogFragment> fragments = new SparseArray<>();
        /**
         * -1 means there is no ad page; otherwise it equals the word count.
         */
        int adPosition;
        boolean hasExtraPage;
        /**
         * -1 means there is no extra page.
         */
        int extraPagePosition;
        int pageCount;

        GamePagerAdapter(FragmentManager fm, GameController controller, TouchDialogFragment.TouchDialogListener host,
                         boolean adPage, boolean extraPage)
        {
            super(fm);
            this.host = host;
            final int wordCount = controller.reviewLoader.count;
            // The ad page follows the last word; without an ad there is no completed page.
            adPosition = adPage ? wordCount : -1;
            pageCount = wordCount + (adPage ? 1 : 0);
            hasExtraPage = extraPage;
            extraPagePosition = extraPage ? pageCount : -1;
            if (extraPage) pageCount++;
        }

        boolean isCompletedPage(int position)
        { return adPosition >= 0 && position == adPosition; }

        boolean isFinishedPage(int position)
        { return hasExtraPage && position == extraPagePosition; }

        // Pager position to word index; -1 for the pages that show no word.
        int getItemIndex(int position)
        {
            if (isCompletedPage(position) || isFinishedPage(position)) return -1;
            // Example with 5 words, an ad page at 5 and an extra page at 6: positions 0 to 4 map
            // to themselves, and positions 5 and 6 give -1.
            return (adPosition >= 0 && position > adPosition) ? position - 1 : position;
        }

        // Word index to pager position, stepping over the ad page.
        int getPagePosition(int index)
        {
            // Example with an ad page at 5: index 5 maps to position 6.
            return (adPosition >= 0 && index >= adPosition) ? index + 1 : index;
        }

        // Only pages the pager currently holds are found; others give null.
        TouchDialogFragment getFragment(int position)
        { return fragments.get(position); }

        @Override
        public int getCount()
        { return pageCount; }

        @Override
        public Fragment getItem(int position)
        {
            final TouchDialogFragment fragment;
            if (isCompletedPage(position)) fragment = new GameInfoFragment();
            else if (isFinishedPage(position)) fragment = new StoreAdFragment();
            else fragment = new GameOptionsFragment();

            // windowPosition is the word index, or -1 for the ad and store pages.
            fragment.position = position;
            fragment.windowPosition = getItemIndex(position);
            fragment.setListener(host);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A page restored by the fragment manager comes back here too, so it is tracked again.
            final TouchDialogFragment fragment = (TouchDialogFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The entry is removed only if it still holds this object, so a newer page at the same
            // position stays tracked.
            if (fragments.get(position) == object) fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // A page dropped from the adapter (the extra page) leaves the pager; the others stay.
            return fragments.indexOfValue((TouchDialogFragment) object) < 0 ? POSITION_NONE : POSITION_UNCHANGED;
        }
    }
}
