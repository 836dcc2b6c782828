/*
 * Hosts one game round: it sets up the game screen, hooks itself to the shared current game, and
 * drives the pause, end, reset and next-game flows. When the level data is not ready it does not
 * build its views; it starts PhaseOneLSActivity, then GameLSActivity, and only builds the screen
 * when that second activity reports back. The current game in the app's data store holds the pages
 * and score. The activity listens to it for progress and end-of-game events and reads and writes
 * that shared object directly. A single overlay panel, faded in and out by a TransitionDrawable,
 * holds both the pause panel and the end panel. The flags paused, ended, reloadNeeded and
 * tutorialVisible decide which panel shows, and they are kept in the saved-instance Bundle so a
 * recreated activity returns to the same state.
 */
package com.norvotix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.GProgressBar;
import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.BaseGameFragment;
import unnamed.BasePagerController;
import unnamed.BitmapUtils;
import unnamed.GameConstants;
import unnamed.GameOptionsFragment;
import unnamed.GameSession;
import unnamed.LayoutUtils;
import unnamed.LearningSession;
import unnamed.MaterialDialogFragment;
import unnamed.PageUpdateRunnable;
import unnamed.SoundPlayer;
import unnamed.StatisticsManager;
import unnamed.TutorialManager;
import unnamed.WordGroup;
import unnamed.WordPictureManager;
import unnamed.WordPracticeFragment;
import unnamed.aiz;

/**
 * Registers for four kinds of callbacks: page and progress events from the current game, ad
 * readiness, tutorial visibility and completion, and dialog results through showMessage.
 */
public class GameActivity extends AppCompatActivity
  implements
    BasePagerController.PageListener,
    AdManager.AdStateListener,
    TutorialManager.TutorialListener,
    MaterialDialogFragment.MaterialResultHandler {

  /**
   * Request codes for startActivityForResult; onActivityResult switches on them, so each value
   * must stay distinct from the other request codes below.
   */
  private static final int PLAY_REQ = 1;
  private static final int PROMO_REQ = 2;
  private static final int AT_PHASE_ONE = 3;
  private static final int STORE_REQ = 15;
  /**
   * Result codes returned to the caller from the next-game button; they share numbers with request
   * codes, but the two are separate namespaces and do not clash.
   */
  private static final int RESULT_NEXT_GAME_TYPE = 3;
  private static final int RESULT_NEXT_STEP = 4;
  /**
   * True while the game data is still loading or being rebuilt; onResume, onResumeFragments and
   * onPause skip their work while it is set.
   */
  private boolean reloadNeeded;
  private boolean paused;
  private boolean ended;
  private UserViewPager viewPager;
  /**
   * Mirror the last progress reported through onSizeChanged so onResume can re-apply them and
   * onSaveInstanceState can persist them.
   */
  private int progressPos;
  private int progressSize;
  /**
   * Pager page to restore; -1 on fresh start, 0 after a reset, otherwise the page saved in onPause
   * or restored from the Bundle. Only values above 0 are ever re-applied.
   */
  private int viewPagerPos;
  /**
   * Set when the game was paused so a pending tutorial could show; onFinished un-pauses the game
   * and clears it.
   */
  private boolean resetPending;
  /**
   * While true, pauseGame does nothing; only the VK_REQ_ID result clears it here.
   */
  private boolean tutorialMode;
  public ImageButton autoPlayButton;
  private boolean tutorialVisible;
  /**
   * Seed and selected ids passed on to GameLSActivity so a reloaded game can rebuild the same
   * content; -1 and null mean none were recorded.
   */
  private int randomSeed;
  private int[] weights;
  private List<WordGroup> items;
  private static final int AUTOPLAY_STOP = 0;
  private static final int AUTOPLAY_START = 1;
  /**
   * Either AUTOPLAY_STOP or AUTOPLAY_START; it mirrors currentGame.autoPlaying after initViews and
   * is switched by the media button.
   */
  private int autoPlayState;
  /**
   * Points at either the review or the default statistics of the app, chosen in onCreate or,
   * after a reload, on the PLAY_REQ result;
   * startTime is zeroed on a new round, set to the current time on resume and stopped on pause.
   */
  private StatisticsManager.GameStats timer = null;

  // UI references
  private View pausePanel;
  /**
   * The shared dimming layer behind both the pause panel and the end panel; its background is
   * swapped for a TransitionDrawable when it animates.
   */
  private View overlayPanel;
  private View endPanel;
  /**
   * The animation targets alias other views: the pause target is the pause panel, the end target
   * is the end panel, and both animations start from the same pause button view.
   */
  private View pausePanelTarget;
  private View pauseButtonView;
  private View endPanelTarget;
  private View endButtonView;
  private ImageView backgroundImage;
  private ImageView gameTypeIcon;
  private GProgressBar progressBar;
  private View replayPanel;
  private View exitButtonView;

  /**
   * Request code whose result only clears tutorialMode.
   */
  private static final int VK_REQ_ID = 7;
  /**
   * Slot id used for every AdManager call from this screen, so pause, resume and show all address
   * the same banner.
   */
  private static final int AD_ID = 1;
  /**
   * Button action codes, stored as Integer view tags by findButton and switched on in
   * onButtonClick; BUTTON_SHOP is the next-game button.
   */
  private static final int BUTTON_BACK = 2;
  static final int BUTTON_RESET = 1;
  static final int BUTTON_MUTE = 3;
  static final int BUTTON_SHOP = 4;
  static final int BUTTON_PLAY = 5;
  static final int BUTTON_MEDIA = 6;
  /**
   * Request code for the speech recognizer; its result is routed to the current ItemView page.
   */
  private static final int SPEECH_RECOGNITION_CODE = 18;

  /**
   * Forwards clicks to the activity through a weak reference, so the listener held by the buttons
   * does not keep the activity in memory. onDestroy nulls the reference, after which clicks are
   * ignored.
   */
  static final class ButtonClickListener implements View.OnClickListener {
    WeakReference<GameActivity> activityRef;

    public ButtonClickListener(GameActivity activity) {
      this.activityRef = new WeakReference<GameActivity>(activity);
    }

    @Override
    public final void onClick(View v) {
      // The reference is null after onDestroy, and get() returns null once the activity has been
      // collected; in both cases the click is dropped.
      if (this.activityRef == null || this.activityRef.get() == null) {
        return;
      }
      GameActivity activity = this.activityRef.get();
      activity.onButtonClick(v);
    }
  }

  private ButtonClickListener clickListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutUtils.applyLocale(this);
    setContentView(R.layout.activity_game_layout);
    this.viewPager = (UserViewPager) findViewById(R.id.pager);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    this.clickListener = new ButtonClickListener(this);
    // -1 marks that no pager page has been saved yet; onResumeFragments and resumeGame restore
    // only positive values.
    this.viewPagerPos = -1;
    this.overlayPanel = findViewById(R.id.game_overlay_panel);
    this.pausePanel = findViewById(R.id.game_pause_panel);
    this.endPanel = findViewById(R.id.game_finish_panel);
    this.exitButtonView = findViewById(R.id.game_exit_view);
    this.pauseButtonView = findViewById(R.id.game_pause_button);
    this.pausePanelTarget = this.pausePanel;
    this.endButtonView = this.pauseButtonView;
    this.endPanelTarget = this.endPanel;
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    supportInvalidateOptionsMenu();
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().show();
    }
    // Keys here must match those written in onSaveInstanceState. siTV and siRS default to false
    // when absent.
    if (savedInstanceState != null) {
      this.paused = savedInstanceState.getBoolean("siPause");
      this.ended = savedInstanceState.getBoolean("siEnd");
      this.progressPos = savedInstanceState.getInt("siPBPos");
      this.progressSize = savedInstanceState.getInt("siPBSize");
      this.viewPagerPos = savedInstanceState.getInt("siVPPos");
      this.tutorialMode = savedInstanceState.getBoolean("siTutorial");
      this.tutorialVisible = savedInstanceState.getBoolean("siTV", false);
      this.randomSeed = savedInstanceState.getInt("siRandSeed");
      this.weights = savedInstanceState.getIntArray("siWeights");
      this.reloadNeeded = savedInstanceState.getBoolean("siReload");
      this.resetPending = savedInstanceState.getBoolean("siRS", false);
      // When the data is not ready, isDataReady may already have started PhaseOneLSActivity; the
      // views are then built later from onActivityResult under PLAY_REQ, not here.
      if (this.reloadNeeded || !isDataReady()) {
        this.reloadNeeded = true;
        return;
      }
    } else {
      this.paused = false;
      this.ended = false;
      this.randomSeed = -1;
      this.tutorialMode = false;
      this.weights = null;
      this.tutorialVisible = false;
      // reloadNeeded is false on a fresh instance, so this branch depends only on isDataReady.
      if (this.reloadNeeded || !isDataReady()) {
        this.reloadNeeded = true;
        return;
      }
      this.progressPos = 0;
      // A fresh round starts with the progress at 0 of the item count of the current game.
      this.progressSize = AppGlobal.getInstance().dataStore.currentGame.getItemCount();
      this.resetPending = false;
    }
    // Fewer than four items finishes the activity inside hasEnoughItems, so nothing else is set
    // up.
    if (!hasEnoughItems()) {
      return;
    }
    this.reloadNeeded = false;
    WordPictureManager cwt = AppGlobal.getInstance().dataStore.pictureManager;
    // sanity
    if (cwt == null) {
      Analytics.logException(new RuntimeException("cwt is null"), false);
      setResult(RESULT_CANCELED);
      finish();
      LayoutUtils.applyBackTransition(this);
      return;
    }
    // Cards used by updateActionBar to find the title for the current game type by matching its
    // ordinal against card ids.
    this.items = cwt.imageLoader.getItems(0, 3, true);
    initViews();
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    if (currentGame != null) {
      currentGame.addListener(this);
      selectTimer(currentGame);
    }
  }

  private void selectTimer(BasePagerController game) {
    // Games whose pageId passes isAlternateId record into the review statistics; all others
    // record into the default statistics.
    if (WordGroup.WordGroupUtils.isAlternateId(game.pageId)) {
      this.timer = AppGlobal.getInstance().statisticsManager.reviewStats;
    } else {
      this.timer = AppGlobal.getInstance().statisticsManager.defaultStats;
    }
    if (timer != null) {
      game.getGameType();
      // A zero startTime marks a new round that has not been timed yet; onResume and resumeGame
      // later set the real start time.
      timer.startTime = 0L;
    }
  }

  @Override
  public void onStart() {
    // A failure in the framework start is logged instead of crashing; unless a reload is already
    // pending, the activity then closes as cancelled.
    try {
      super.onStart();
    } catch (Exception e) {
      Analytics.logException(e, false);
      if (!this.reloadNeeded) {
        setResult(RESULT_CANCELED);
        finish();
        LayoutUtils.applyBackTransition(this);
      }
    }
    Analytics.primaryTracker.a(this);
    // The game pages are bound to the pager only once data is ready; during a reload this waits
    // for the PLAY_REQ result.
    if (!reloadNeeded) {
      loadGameSession();
    }
    // Touch input is disabled while the game tutorial is due; setActive and onFinished turn it
    // back on.
    if (AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_GAME)) {
      LayoutUtils.setContentEnabled(this, false);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Analytics.primaryTracker.c();
    // Stopping the timer here keeps time spent outside the screen out of the statistics.
    if (this.timer != null) {
      this.timer.stopTimer();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // PLAY_REQ and the two loader requests break out of the switch and reach the RESULT_OK check
    // at the end; all other cases return first.
    switch (requestCode) {
      case PLAY_REQ:
        // GameLSActivity has finished loading, so the screen is built now, as onCreate would have
        // done with ready data.
        if (resultCode != RESULT_OK) {
          break;
        }
        this.reloadNeeded = false;
        if (!hasEnoughItems()) {
          return;
        }
        this.items = AppGlobal.getInstance().dataStore.pictureManager.imageLoader.getItems(0, 3, true);
        initViews();
        loadGameSession();
        BasePagerController loadedGame = AppGlobal.getInstance().dataStore.currentGame;
        if (loadedGame != null) {
          selectTimer(loadedGame);
        }
        break;
      case AT_PHASE_ONE:
      case PROMO_REQ: {
        // After the first loader returns OK, the game loader is started with this activity's own
        // extras plus the saved seed and weights; its PLAY_REQ result then builds the screen. If
        // gType is missing, the GAMETYPE_INVALID ordinal is used as the default and round-trips
        // unchanged.
        if (resultCode != RESULT_OK) {
          break;
        }
        this.reloadNeeded = true;
        GameConstants.GameType lastGame = GameConstants.GameType.values()[getIntent()
            .getIntExtra("gType", GameConstants.GameType.GAMETYPE_INVALID.ordinal())];
        int levelId = getIntent().getIntExtra("scID", -1);
        int categoryId = getIntent().getIntExtra("cID", -1);
        Intent sIntent = new Intent(this, GameLSActivity.class);
        sIntent.putExtra("gType", lastGame.ordinal());
        sIntent.putExtra("scID", levelId);
        sIntent.putExtra("cID", categoryId);
        // startGame false, together with the seed and weights, is passed to the loader for the
        // content to be rebuilt from them.
        sIntent.putExtra("startGame", false);
        sIntent.putExtra("randSeed", randomSeed);
        sIntent.putExtra("weights", weights);
        startActivityForResult(sIntent, PLAY_REQ);
        break;
      }
      case VK_REQ_ID:
        this.tutorialMode = false;
        return;
      case STORE_REQ:
        return;
      // A recognized answer is handed to the ItemView at fragment 0 for its current page. The page
      // is marked answered (state 1), and firstAnswer is true only if it was unanswered (state 0)
      // before this result.
      case SPEECH_RECOGNITION_CODE: {
        boolean done = false;
        if (resultCode == RESULT_OK && data != null) {
          ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          if (results != null && results.size() > 0) {
            BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
            if (currentGame != null) {
              BaseGameFragment fr = currentGame.getFragment(0);
              if (fr instanceof WordPracticeFragment) {
                final WordPracticeFragment view = (WordPracticeFragment) fr;
                view.speechReady = true;
                final GameOptionsFragment page = view.getPageFragment(view.getCurrentIndex());
                if (page instanceof GameOptionsFragment) {
                  final int currentIndex = view.getCurrentIndex();
                  if (view.pageStates.get(currentIndex).intValue() == 0) {
                    done = true;
                  }
                  view.pageStates.set(currentIndex, 1);
                  // The results are filtered through censorWords first; if nothing remains, no
                  // check is posted.
                  final ArrayList<String> finalResults = view.censorWords(results);
                  if (finalResults.size() > 0) {
                    final boolean firstAnswer = done;
                    // The check runs 50 ms later on the main thread rather than inside this
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        new PageUpdateRunnable(view, page, finalResults, firstAnswer).run();
                      }
                    }, 50L);
                  }
                }
              }
            }
          }
          return;
        }
        // A cancelled recognizer is silent; any other failure, or an OK result with no data, shows
        // the speech error dialog.
        if (resultCode == RESULT_CANCELED) {
          return;
        }
        onEvent(MaterialDialogFragment.Mode.second, getString(R.string.error_title),
            getString(R.string.error_speech_not_found));
        return;
      }
      default:
        break;
    }
    // Reached only by the loader requests and unknown codes; a non-OK result means loading failed,
    // so the game closes as cancelled.
    if (resultCode != RESULT_OK) {
      setResult(RESULT_CANCELED);
      finish();
      LayoutUtils.applyBackTransition(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // During a reload there is no progress bar, ad or timer state to restore yet.
    if (this.reloadNeeded) {
      return;
    }
    // Re-applies the stored progress, for example position 3 of size 10, to the progress bar.
    onSizeChanged(this.progressPos, this.progressSize);
    AdManager am = AppGlobal.getInstance().adManager;
    am.resumeAdView(AD_ID);
    // Time is counted from here until the next stopTimer call in onPause, onStop or pauseGame.
    if (timer != null) {
      timer.startTime = System.currentTimeMillis();
    }
  }

  @Override
  public void onResumeFragments() {
    super.onResumeFragments();
    if (this.reloadNeeded) {
      return;
    }
    // Restores the saved page only when the adapter already has that many pages; for example,
    // saved page 5 with 4 pages is skipped. Any exception from the pager is ignored.
    if ((this.viewPagerPos > 0) && (this.viewPager != null)) {
      try {
        if ((this.viewPager.getAdapter() != null) && (this.viewPager.getAdapter().getCount() > this.viewPagerPos)) {
          this.viewPager.setCurrentItem(this.viewPagerPos, false);
        }
      } catch (Exception localException1) {
      }
    }
    // The fragment at the visible page is fetched from the current game; when it exists, it is
    // passed to the fragment transaction, and any exception is ignored.
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    BaseGameFragment fragment = null;
    if (currentGame != null) {
      fragment = currentGame.getFragment(this.viewPager.getCurrentItem());
    }
    if (fragment != null) {
      try {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
      } catch (Exception localException2) {
      }
    } else {
      new StringBuilder("onResumeFramgents >> null fragment found at position ").append(this.viewPager.getCurrentItem());
    }
    // After 500 ms the page visible in the game's own pager reference is reported to the game
    // again through onPageSelected, unless the activity is finishing or the game or pager has
    // gone.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (GameActivity.this == null || GameActivity.this.isFinishing()) {
          return;
        }
        BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
        if (currentGame == null) {
          return;
        }
        if ((currentGame.pager == null) || (currentGame.pager.get() == null)) {
          return;
        }
        int position = ((UserViewPager) currentGame.pager.get()).getCurrentItem();
        BaseGameFragment frag = currentGame.getFragment(position);
        if (frag != null) {
          currentGame.onPageSelected(position);
        }
      }
    }, 500L);
    // Shows the game tutorial after its default delay; the last argument is true only when the
    // tutorial was not already visible before the pause.
    LayoutUtils.showWithDefaultDelay(this, TutorialManager.Screen.AT_GAME, this, !this.tutorialVisible);
    // If the tutorial is due, the game is paused behind it and resetPending makes onFinished
    // un-pause it and report the current result later.
    if (AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_GAME) && (currentGame != null)) {
      currentGame.setSuspended(true);
      this.resetPending = true;
    }
  }

  @Override
  public void onPause() {
    // The pager page is saved here so onResumeFragments and resumeGame can return to it; during a
    // reload there is no game on the pager to read.
    if (!this.reloadNeeded) {
      this.viewPagerPos = this.viewPager.getCurrentItem();
      AdManager am = AppGlobal.getInstance().adManager;
      am.pauseAdView(AD_ID);
    }
    if (timer != null) {
      timer.stopTimer();
    }
    // The replay window's visibility is treated as the tutorial's visibility, so initViews can
    // show it again after recreation.
    if (replayPanel != null) {
      this.tutorialVisible = replayPanel.getVisibility() == View.VISIBLE;
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A negative current item falls back to the last page saved in onPause.
    int vpos = this.viewPager.getCurrentItem();
    if (vpos < 0) {
      vpos = this.viewPagerPos;
    }
    outState.putBoolean("siPause", this.paused);
    outState.putBoolean("siEnd", this.ended);
    outState.putInt("siPBPos", this.progressPos);
    outState.putInt("siPBSize", this.progressSize);
    outState.putInt("siVPPos", vpos);
    outState.putBoolean("siReload", this.reloadNeeded);
    outState.putBoolean("siTutorial", this.tutorialMode);
    outState.putBoolean("siTV", this.tutorialVisible);
    outState.putBoolean("siRS", this.resetPending);
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;

    // last seed value
    int actualSeed = this.randomSeed;
    // The live game's generator seed and selected ids replace the values this activity received,
    // so a rebuilt game reproduces the same content; missing content records the seed as -1.
    int[] savedWeights = this.weights;
    if (currentGame != null) {
      if ((currentGame.content != null) && (currentGame.content.dataSet != null)) {
        actualSeed = currentGame.content.dataSet.options.seed;
      } else {
        actualSeed = -1;
      }
      // The selected ids are unboxed one by one into an int array; for example a list [4, 9, 2]
      // becomes int[]{4, 9, 2}.
      List alteredWeights = currentGame.getSelectedIds();
      if (alteredWeights != null) {
        savedWeights = new int[alteredWeights.size()];
        for (int i = 0; i < alteredWeights.size(); i++) {
          savedWeights[i] = (Integer) alteredWeights.get(i);
        }
      }
    }
    outState.putInt("siRandSeed", actualSeed);
    // The array is stored only when present, so a restore with no weights reads null from
    // getIntArray.
    if (savedWeights != null) {
      outState.putIntArray("siWeights", savedWeights);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    if (currentGame != null) {
      // Only the first listener entry whose weak reference points at this activity is removed,
      // then the loop stops.
      for (int i = 0; i < currentGame.listeners.size(); i++) {
        if (((WeakReference) currentGame.listeners.get(i)).get() == this) {
          currentGame.listeners.remove(i);
          break;
        }
      }
    }
    // Clearing the listener's reference makes any click delivered after destruction a no-op.
    if (this.clickListener != null) {
      this.clickListener.activityRef = null;
      this.clickListener = null;
    }
    // Dropping the bitmaps from the image views releases the decoded images along with the
    // activity.
    if (this.backgroundImage != null) {
      this.backgroundImage.setImageBitmap(null);
      this.backgroundImage = null;
    }
    if (gameTypeIcon != null) {
      gameTypeIcon.setImageBitmap(null);
      gameTypeIcon = null;
    }
    this.viewPager = null;
    System.gc();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Multi-touch gestures are consumed here, as are touches while the pager is disabled by the
    // pause or end panel.
    if (event.getPointerCount() > 1) {
      return true;
    }
    if ((this.viewPager != null) && (!this.viewPager.isEnabled())) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onBackPressed() {
    // Back first closes a visible tutorial, then pauses a running game; only from the pause or end
    // panel does it leave the screen.
    if (this.tutorialVisible) {
      AppGlobal.getInstance().tutorialManager.hide();
      return;
    }
    if ((!this.paused) && (!this.ended)) {
      pauseGame();
      return;
    }
    AppGlobal.getInstance().dataStore.endGame();
    // Only a finished game returns RESULT_OK; leaving from the pause panel does not set a result
    // here and keeps whatever result was set before.
    if (this.ended) {
      setResult(RESULT_OK);
      Analytics.logUserAction(Analytics.UserActionId.GAME_BACK, "");
    } else {
      Analytics.logUserAction(Analytics.UserActionId.GAME_CANCEL, "");
    }
    // The exit button is hidden so it does not flash during the closing transition.
    if (this.exitButtonView != null) {
      this.exitButtonView.setVisibility(View.INVISIBLE);
    }
    AdManager am = AppGlobal.getInstance().adManager;
    am.removeAdView((Activity) this);
    super.onBackPressed();
    LayoutUtils.applyBackTransition(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    GameConstants.GameType type = GameConstants.GameType.GAMETYPE_INVALID;
    if (AppGlobal.getInstance().dataStore.currentGame != null) {
      type = AppGlobal.getInstance().dataStore.currentGame.getGameType();
    }
    getMenuInflater().inflate(R.menu.menu_game, menu);
    MenuItem speaker = menu.findItem(R.id.game_speaker);
    // The speaker item stays visible but disabled for the vocabulary game and is hidden for every
    // other type.
    if (speaker != null) {
      if (type == GameConstants.GameType.GAMETYPE_VOCABULARY) {
        speaker.setEnabled(false);
      } else {
        speaker.setVisible(false);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves exactly like the hardware back key.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onSizeChanged(int position, int size) {
    // Before initViews has found the progress bar, the update is dropped and the stored position
    // and size are left as they were.
    if (this.progressBar == null) {
      return;
    }
    this.progressBar.setMax(size);
    this.progressBar.setProgress(position);
    this.progressPos = position;
    this.progressSize = size;
  }

  @Override
  public final void onDetach() {
    AppGlobal.getInstance();
  }

  /**
   * This callback from the current game shows the end-of-game panel.
   */
  @Override
  public final void onAttach() {
    showEndState();
  }

  @Override
  public final void onReadyChanged(boolean adAvailable) {
    View adLayout = findViewById(R.id.game_ad_layout);
    if (adAvailable) {
      AdManager am = AppGlobal.getInstance().adManager;
      if ((!AppGlobal.getInstance().preferences.isUpgraded()) && (!AppGlobal.getInstance().preferences.isUserAdRemoved())) {
        aiz adSize = aiz.e;
        int adWidth = getResources().getDimensionPixelSize(R.dimen.ad_width);
        int adHeight = getResources().getDimensionPixelSize(R.dimen.ad_height);
        // The ad request is built once and reused by later calls through the shared AdManager.
        if (am.primaryRequest == null) {
          am.primaryRequest = LayoutUtils.getAdRequest();
        }
        am.showAd(AD_ID, R.id.game_ad_view, this, "ca-app-pub-0000000000000000/0000000000", adSize, adWidth,
            adHeight, am.primaryRequest);
      }
      adLayout.setVisibility(View.INVISIBLE);
      return;
    }
    ImageView image = (ImageView) findViewById(R.id.game_image);
    TextView label = (TextView) findViewById(R.id.game_label);
    AdManager.bindPlaceholder(this, true, image, label);
    adLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(GameActivity.this, StoreActivity.class);
        intent.putExtra("pSource", GameConstants.AdPlacement.BANNER.ordinal());
        // The store result is ignored under STORE_REQ, so returning from the store does not end
        // the game.
        GameActivity.this.startActivityForResult(intent, STORE_REQ);
      }
    });
    adLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onEvent(int mode, String title, String message) {
    MaterialDialogFragment.newInstance(this, mode, title, message, -1);
  }

  @Override
  public final void setActive(boolean value) {
    // Content is re-enabled whatever the value; the value only records whether the tutorial is
    // showing, which onBackPressed and onSaveInstanceState rely on.
    LayoutUtils.setContentEnabled(this, true);
    this.tutorialVisible = value;
  }

  @Override
  public final void onFinished() {
    LayoutUtils.setContentEnabled(this, true);
    this.tutorialVisible = false;
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    // If onResumeFragments paused the game for the tutorial, it is un-paused here and the current
    // page's fragment is handed to the content's onResult. A game page that paused the game for
    // the tutorial itself (the letter game, whose page comes up after onResumeFragments) is
    // un-paused likewise while the round runs.
    if ((currentGame != null) && (this.resetPending || !this.ended)) {
      this.resetPending = false;
      currentGame.setSuspended(false);
      BaseGameFragment fragment = currentGame.getFragment(currentGame.currentPosition);
      if ((fragment != null) && (currentGame.content != null)) {
        currentGame.content.onResult(fragment);
      }
    }
  }

  private void loadGameSession() {
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    // Without a current game there is nothing to show, so the activity closes as cancelled.
    if (currentGame == null) {
      setResult(RESULT_CANCELED);
      finish();
      LayoutUtils.applyBackTransition(this);
      return;
    }
    currentGame.addListener(this);
    // Binds the game's pages to this activity's pager with the support fragment manager; this must
    // run after onCreate has found the pager.
    currentGame.attachPager(this.viewPager, getSupportFragmentManager());
    updateActionBar(currentGame);
  }

  /**
   * The action bar title is the card in items whose id equals the game type ordinal; the subtitle
   * is the learning item's pronunciation. When the language is not "uk" and the item is not
   * active, the item's text is added in parentheses, for example "apple (word)".
   */
  private void updateActionBar(BasePagerController<?> rh) {
    String currentGameStr = "";
    WordGroup currentGame = WordGroup.WordGroupUtils.findById(this.items, rh.getGameType().ordinal());
    if (currentGame != null) {
      currentGameStr = currentGame.pronunciation;
    }
    String description = "";
    int learningId = rh.pageId;
    WordPictureManager manager = AppGlobal.getInstance().dataStore.pictureManager;
    if ((manager != null) && (currentGame != null)) {
      WordGroup learnItem = manager.imageLoader.computeDifficulty(learningId);
      if (learnItem != null) {
        description = learnItem.pronunciation;
        if ((!AppGlobal.getInstance().preferences.getLangCode().equals("uk")) && (!learnItem.active)) {
          description = description + " (" + learnItem.text + ")";
        }
        // In landscape the header inside the layout repeats the title, shows the item's text only
        // for inactive items, and draws the game type icon.
        if (LayoutUtils.isLandscape((Context) this)) {
          TextView gameLabel = (TextView) findViewById(R.id.game_header_label);
          TextView desText = (TextView) findViewById(R.id.elv_header_current_text);
          this.gameTypeIcon = ((ImageView) findViewById(R.id.test_game_type_icon));
          if (gameLabel != null) {
            gameLabel.setText(learnItem.pronunciation);
          }
          if (desText != null) {
            if (!learnItem.active) {
              desText.setText(learnItem.text);
            } else {
              desText.setVisibility(View.GONE);
            }
          }
          if (gameTypeIcon != null) {
            int iconId = 0;
            // The card id is used as a GameType ordinal to pick the icon; types without a
            // thumbnail leave iconId at 0 and no icon is drawn.
            switch (GameConstants.GameType.values()[currentGame.id]) {
              case GAMETYPE_CHOOSE_WORD:
                iconId = R.drawable.thumb_game_choose_word;
                break;
              case GAMETYPE_FIND_IMAGE:
                iconId = R.drawable.thumb_game_find_image;
                break;
              case GAMETYPE_WRITE_WORD:
                iconId = R.drawable.thumb_game_write_word;
                break;
              case GAMETYPE_LISTEN_CHOOSE:
                iconId = R.drawable.thumb_game_listen_choose;
                break;
              case GAMETYPE_MATCH_WORDS:
                iconId = R.drawable.thumb_game_match_words;
                break;
              case GAMETYPE_VOCABULARY:
                iconId = R.drawable.thumb_game_vocabulary;
                break;
              case GAMETYPE_LISTEN_WRITE:
                iconId = R.drawable.thumb_game_listen_write;
                break;
              default:
                break;
            }
            if (iconId != 0) {
              // The icon is decoded against a tenth of the screen size; for example, a 1080x1920
              // screen gives a 108x192 target.
              Point point = LayoutUtils.getScreenSize((Context) this);
              point.x /= 10;
              point.y /= 10;
              gameTypeIcon.setImageBitmap(BitmapUtils.decodeSampled(this, iconId, point, true));
            }
          }
        }
      }
    }
    if (getSupportActionBar() == null) {
      return;
    }

    // Empty strings mean no match was found, and the action bar text is left unchanged.
    if (!currentGameStr.isEmpty()) {
      getSupportActionBar().setTitle(currentGameStr);
    }
    if (!description.isEmpty()) {
      getSupportActionBar().setSubtitle(description);
    }
  }

  private boolean hasEnoughItems() {
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    // A game needs at least four items; with three, the activity returns result code 9 with the
    // page model id under "scID" and finishes.
    if (4 <= currentGame.getItemCount()) {
      return true;
    }
    Intent data = new Intent();
    data.putExtra("scID", currentGame.pageModel.id);
    setResult(9, data);
    finish();
    LayoutUtils.applyBackTransition(this);
    return false;
  }

  // User Events (public)
  public void onButtonClick(View view) {
    // The action comes from the Integer tag set by findButton; views without that tag are not
    // routed here.
    final int action = (Integer) view.getTag();

    switch (action) {
      case BUTTON_RESET: {
        // Reset restarts the same round in place: the pager is sent to page 0 and progress to 0,
        // auto-play and audio stop, and the content is reloaded with fresh scoring state. The game
        // is then un-paused and the first page is reported to it.
        BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
        if (currentGame == null) {
          setResult(RESULT_CANCELED);
          finish();
          LayoutUtils.applyBackTransition(this);
        } else {
          // Zeroing the saved page keeps resumeGame from jumping back to the page that was open
          // before the reset.
          this.viewPagerPos = 0;
          onSizeChanged(0, this.progressSize);
          currentGame.deactivate();
          SoundPlayer.stop();
          currentGame.content.reload();
          // A new PageState built from the reloaded content replaces the old one, which holds the
          // round's score.
          currentGame.state = new BasePagerController.PageState(currentGame.content);
          currentGame.setSuspended(false);
          ViewPager pagerView = currentGame.getViewPager();
          if (pagerView != null) {
            PagerAdapter adapter = pagerView.getAdapter();
            pagerView.removeAllViews();
            pagerView.setAdapter(null);
            adapter.notifyDataSetChanged();
            pagerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            final int resetPosition = 0;
            pagerView.setCurrentItem(resetPosition, false);
            currentGame.onPageSelected(resetPosition);
          }
          // Runs after the pager rebuild so the overlay's closing animation plays over the first
          // page.
          resetAutoPlayButton(false);
          resumeGame();
          if (timer != null) {
            currentGame.getGameType();
            timer.startTime = 0L;
          }
        }
        Analytics.logUserAction(Analytics.UserActionId.GAME_REPEAT, "");
        return;
      }

      case BUTTON_BACK: {
        Analytics.logUserAction(ended ? Analytics.UserActionId.GAME_BACK : Analytics.UserActionId.GAME_CANCEL, "");
        // Leaving through the back button returns RESULT_OK only for a finished game; a paused
        // game returns RESULT_CANCELED.
        setResult((!this.ended ? RESULT_CANCELED : RESULT_OK));
        AppGlobal.getInstance().dataStore.endGame();
        if (this.exitButtonView != null) {
          this.exitButtonView.setVisibility(View.INVISIBLE);
        }
        AdManager am = AppGlobal.getInstance().adManager;
        am.removeAdView((Activity) this);
        finish();
        LayoutUtils.applyBackTransition(this);
        return;
      }

      case BUTTON_MUTE: {
        boolean muted = !AppGlobal.getInstance().preferences.isMuted();
        AppGlobal.getInstance().preferences.setMuted(muted);
        return;
      }

      // The result tells the caller what to open next: another game type in this step, the next
      // step, or nothing (RESULT_OK, after ending the game).
      case BUTTON_SHOP: {
        if (AppGlobal.getInstance().dataStore.hasNextGameType()) {
          setResult(RESULT_NEXT_GAME_TYPE);
        } else if (AppGlobal.getInstance().dataStore.hasNextStep()) {
          setResult(RESULT_NEXT_STEP);
        } else {
          setResult(RESULT_OK);
          AppGlobal.getInstance().dataStore.endGame();
        }
        GameSession ds = AppGlobal.getInstance().dataStore;
        int typeIndex = ds.typeIndex;
        // The next type follows typeOrder. For example, if typeOrder gives 2 for the current
        // type, typeIndex is 1 and there are 8 types, orderIndex is (2 + 2) % 8 = 4. If that index
        // maps to GAMETYPE_INVALID, the index without the +1 step is used instead, and the type
        // finally reported is typeOrder at that index.
        if (ds.hasNextGameType()) {
          int orderIndex = (GameConstants.typeOrder[ds.gameType.ordinal()] + (typeIndex + 1))
              % GameConstants.GameType.values().length;
          int nextIndex = GameConstants.GameType.values()[orderIndex] == GameConstants.GameType.GAMETYPE_INVALID
              ? (GameConstants.typeOrder[ds.gameType.ordinal()] + ds.typeIndex) % GameConstants.GameType.values().length
              : orderIndex;
          GameConstants.GameType nextType = GameConstants.GameType.values()[GameConstants.typeOrder[nextIndex]];
          WordGroup step = ds.currentStep();
          if (step != null) {
            GameSession.reportResult(ds.levelId, step.id, nextType);
          }
        } else {
          // With no further game types, the next step starts again with the vocabulary game.
          GameConstants.GameType nextType = GameConstants.GameType.GAMETYPE_VOCABULARY;
          int offset = ds.stepIndex + 1;
          if (ds.hasNextStep()) {
            int levelId = ds.levelId;
            int targetId = ds.targetId;
            // The step after the target is found by position in the level's step list, with
            // wrap-around. For example, with 5 steps, the target at m = 4 and stepIndex 0, the
            // step reported is at (4 + 1) % 5 = 0. A target missing from the list reports nothing.
            List<WordGroup> steps = ds.pictureManager.imageLoader.getItems(levelId, 2, true);
            int m = 0;
            for (; m < steps.size() && steps.get(m).id != targetId; m++) {}
            WordGroup nextStep = null;
            if (m != steps.size()) {
              nextStep = steps.get((m + offset) % steps.size());
            }
            if (nextStep != null) {
              GameSession.reportResult(ds.levelId, nextStep.id, nextType);
            }
          }
        }
        SoundPlayer.stop();
        Analytics.logUserAction(Analytics.UserActionId.GAME_NEXT, "");
        AdManager am = AppGlobal.getInstance().adManager;
        am.removeAdView((Activity) this);
        finish();
        LayoutUtils.applyBackTransition(this);
        return;
      }

      case BUTTON_PLAY:
        resumeGame();
        return;

      case BUTTON_MEDIA:
        // In this branch the previous state is always stopped, so starting plays the speaker
        // animation on the button after the game is activated.
        if (autoPlayState == AUTOPLAY_STOP) {
          // start speaker animation
          BasePagerController gm = AppGlobal.getInstance().dataStore.currentGame;
          if (gm != null) {
            gm.activate();
          }
          int oldState = autoPlayState;
          autoPlayState = AUTOPLAY_START;
          if (autoPlayButton != null) {
            if (oldState != AUTOPLAY_START) {
              autoPlayButton.setImageResource(R.drawable.play_media_animation);
              ((AnimationDrawable) autoPlayButton.getDrawable()).start();
              return;
            }
            autoPlayButton.setImageResource(R.drawable.main_icon_mute);
          }
          return;
        }
        // stop speaker animation
        resetAutoPlayButton(true);
        break;

      default:
        break;
    }
  }

  private void pauseGame() {
    // In tutorial mode the game cannot be paused at all.
    if (this.tutorialMode) {
      return;
    }
    if (autoPlayButton != null) {
      autoPlayButton.setVisibility(View.INVISIBLE);
    }
    this.endPanel.setVisibility(View.INVISIBLE);
    this.overlayPanel.setVisibility(View.VISIBLE);
    this.pausePanel.setVisibility(View.VISIBLE);
    // The opening animation runs only on a change from playing to paused; when initViews restores
    // a paused state, the flag is already true and the panel simply appears.
    if (!this.paused) {
      animateFromPause(pauseButtonView, pausePanelTarget, exitButtonView, true);
    }
    resetAutoPlayButton(false);
    this.paused = true;
    // The disabled pager also makes onTouchEvent swallow touches.
    this.viewPager.setEnabled(false);
    if (timer != null) {
      timer.stopTimer();
    }
  }

  /**
   * Animates the overlay in: the animation plays on sourceView, the viewPagerPos view is hidden
   * during the animation and shown after it, the background fades from transparent to the overlay
   * colour over 500 ms, and vkReplayWin slides out downward. With viewTag true the tutorial is
   * pointed at the play button, otherwise at the next-game button, and may then show.
   */
  private void animateFromPause(final View sourceView, final View viewPagerPos, final View vkReplayWin, final boolean viewTag) {
    if ((sourceView == null) || (viewPagerPos == null)) {
      return;
    }
    this.overlayPanel.bringToFront();
    boolean landscape = LayoutUtils.isLandscape((Context) this);
    boolean rtl = LayoutUtils.isViewRtl(sourceView);
    int resId = 0;
    // Landscape picks the left-to-right or right-to-left variant by the layout direction of
    // sourceView; portrait has a single variant.
    resId = landscape ? rtl ? R.anim.anim_pause_in_land_rtl : R.anim.anim_pause_in_land : R.anim.anim_pause_in_port;

    Animation anim = AnimationUtils.loadAnimation(this, resId);
    anim.setDuration(500L);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {
        viewPagerPos.setVisibility(View.INVISIBLE);
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        // The post runs this code on the next pass of the main loop rather than inside the
        // animation callback.
        new Handler().post(new Runnable() {
          @Override
          public final void run() {
            viewPagerPos.setVisibility(View.VISIBLE);
            if (GameActivity.this.viewPager != null) {
              BasePagerController game = AppGlobal.getInstance().dataStore.currentGame;
              // For the find-image game, on API level 18 or lower and a language other than "uk",
              // the pager behind the overlay is hidden; animateToPause makes it visible again.
              if ((game != null) && (game.getGameType() == GameConstants.GameType.GAMETYPE_FIND_IMAGE)
                  && (Build.VERSION.SDK_INT <= 18)
                  && (!"uk".equals(AppGlobal.getInstance().preferences.getLangCode()))) {
                GameActivity.this.viewPager.setVisibility(View.INVISIBLE);
              }
            }
            vkReplayWin.invalidate();
            if (viewTag) {
              AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_PLAY);
            } else {
              AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_NEXT_GAME);
            }
            LayoutUtils.showWithDefaultDelay(GameActivity.this, TutorialManager.Screen.AT_GAME, GameActivity.this, false);
          }
        });
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }
    });
    if (this.viewPager != null) {
      this.viewPager.setEnabled(false);
    }
    sourceView.startAnimation(anim);
    TransitionDrawable transition = createTransitionDrawable();
    transition.startTransition(500);
    if (vkReplayWin != null) {
      Animation replayAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
      replayAnim.setDuration(500L);
      vkReplayWin.startAnimation(replayAnim);
    }
  }

  /**
   * Reverses animateFromPause: the pager becomes visible and enabled, the target is hidden while
   * sourceView animates out, the background fades back to transparent, and at the end the overlay
   * is removed from layout and vkReplayWin is kept at its end position by setFillAfter.
   */
  private void animateToPause(final View sourceView, final View viewPagerPos, final View vkReplayWin) {
    if ((sourceView == null) || (viewPagerPos == null)) {
      return;
    }
    boolean landscape = LayoutUtils.isLandscape((Context) this);
    boolean rtl = LayoutUtils.isViewRtl(sourceView);
    final View currentScopeTemp = this.overlayPanel;
    this.overlayPanel.setVisibility(View.VISIBLE);
    this.overlayPanel.bringToFront();
    int resId = 0;
    resId = landscape ? rtl ? R.anim.anim_pause_out_land_rtl : R.anim.anim_pause_out_land : R.anim.anim_pause_out_port;
    Animation anim = AnimationUtils.loadAnimation(this, resId);
    anim.setDuration(500L);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {
        if (GameActivity.this.viewPager != null) {
          GameActivity.this.viewPager.setVisibility(View.VISIBLE);
        }
        viewPagerPos.setVisibility(View.INVISIBLE);
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        new Handler().post(new Runnable() {
          @Override
          public final void run() {
            viewPagerPos.setVisibility(View.VISIBLE);
            currentScopeTemp.setVisibility(View.GONE);
            vkReplayWin.invalidate();
          }
        });
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }
    });
    if (this.viewPager != null) {
      this.viewPager.setEnabled(true);
    }
    sourceView.startAnimation(anim);
    TransitionDrawable background = null;
    // If the overlay's background is not a TransitionDrawable, the cast fails and a new one is
    // created instead.
    try {
      background = (TransitionDrawable) this.overlayPanel.getBackground();
    } catch (ClassCastException localClassCastException) {
    }
    if (background == null) {
      background = createTransitionDrawable();
      // A fresh drawable starts transparent, so it is jumped to its end colour in 0 ms first; the
      // reverse fade then has something to fade from.
      background.startTransition(0);
    }
    background.reverseTransition(500);
    if (vkReplayWin != null) {
      Animation replayAnim = AnimationUtils.loadAnimation(this, R.anim.slide_from_top_out);
      replayAnim.setDuration(500L);
      replayAnim.setFillAfter(true);
      vkReplayWin.startAnimation(replayAnim);
    }
  }

  /**
   * Builds a two-layer fade from transparent to the overlay colour and installs it as the
   * overlay's background; setBackground exists only from API level 16, so older levels use
   * setBackgroundDrawable.
   */
  @SuppressLint("NewApi")
  private TransitionDrawable createTransitionDrawable() {
    int color = getResources().getColor(android.R.color.transparent);
    final ColorDrawable colorDrawable = new ColorDrawable(color);
    color = getResources().getColor(R.color.overlay_background);
    final ColorDrawable colorDrawable1 = new ColorDrawable(color);
    TransitionDrawable transitionDrawable = new TransitionDrawable(new ColorDrawable[] { colorDrawable, colorDrawable1 });
    if (Build.VERSION.SDK_INT >= 16) {
      overlayPanel.setBackground(transitionDrawable);
    } else {
      overlayPanel.setBackgroundDrawable(transitionDrawable);
    }
    return transitionDrawable;
  }

  private void resumeGame() {
    // The closing animation matches the open panel; if neither panel is open, the overlay is
    // simply removed.
    if (this.paused) {
      animateToPause(this.pauseButtonView, this.pausePanelTarget, this.exitButtonView);
    } else if (this.ended) {
      animateToPause(this.endButtonView, this.endPanelTarget, this.exitButtonView);
    } else {
      this.overlayPanel.setVisibility(View.GONE);
    }
    this.viewPager.setEnabled(true);
    this.paused = false;
    this.ended = false;
    // A saved page is restored only if the pager is still at or before its first page, so it does
    // not override a page the user has already moved to.
    if ((this.viewPagerPos > 0) && (this.viewPager.getCurrentItem() <= 0)) {
      this.viewPager.setCurrentItem(this.viewPagerPos);
    }
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    if (this.autoPlayButton != null) {
      // The auto-play button is shown again only for the vocabulary game.
      if ((currentGame != null) && (currentGame.getGameType() == GameConstants.GameType.GAMETYPE_VOCABULARY)) {
        this.autoPlayButton.setVisibility(View.VISIBLE);
      }
    }
    if (timer != null) {
      timer.startTime = System.currentTimeMillis();
    }
  }

  /**
   * Shows the end panel and score, pauses the game, sets ended and records the round with the
   * game's item count. Any exception aborts the rest silently, so ended may stay false if one is
   * thrown before it is set.
   */
  private void showEndState() {
    try {
      resetAutoPlayButton(false);
      if (this.autoPlayButton != null) {
        this.autoPlayButton.setVisibility(View.INVISIBLE);
      }
      this.pausePanel.setVisibility(View.INVISIBLE);
      this.endPanel.setVisibility(View.VISIBLE);
      this.overlayPanel.setVisibility(View.VISIBLE);
      this.viewPager.setEnabled(false);
      // As in pauseGame, the opening animation runs only on the first change into the end state.
      if (!this.ended) {
        animateFromPause(this.endButtonView, this.endPanelTarget, this.exitButtonView, false);
      }
      BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
      if (currentGame != null) {
        updateScoreView(currentGame);
        currentGame.setSuspended(true);
        this.ended = true;
        if (this.timer != null) {
          this.timer.recordGame(currentGame.getItemCount());
        }
      }
    } catch (Exception localException) {
      return;
    }
  }

  /**
   * Stars come from the score on a 0 to 1000 scale, rounded and clamped to 1 to 3: 500 gives 1.5,
   * rounded to 2 stars; 0 gives 1; 2000 gives 6, clamped to 3. A score of 0 or less hides both
   * score lines. For alternate pages the high score is hidden and the star count is passed
   * negated, which selects the other star set.
   */
  private void updateScoreView(BasePagerController<? extends LearningSession> holder) {
    final int[] stars = new int[] { R.string.game_rating_0,
        R.string.game_rating_1,
        R.string.game_rating_2,
        R.string.game_rating_3 };
    int pronunciationLevel = AppGlobal.getInstance().preferences.getDifficulty();
    if ((holder != null) && (holder.state != null)) {
      final BasePagerController.PageState info = holder.state;
      final TextView star = (TextView) findViewById(R.id.game_end_star);
      final TextView score = (TextView) findViewById(R.id.game_current_score);
      final TextView highScore = (TextView) findViewById(R.id.game_high_score);
      final TextView scoreLabel = (TextView) findViewById(R.id.game_current_score_label);
      final TextView highScoreLabel = (TextView) findViewById(R.id.game_high_score_label);
      double per = ((double) info.score) * 3.0 / 1000.0;
      int starCount = Math.max(1, Math.min(3, (int) Math.round(per)));
      star.setText(getResources().getString(stars[starCount]));
      if (info.score > 0) {
        score.setText(formatNumber(info.score));
        highScore.setText(formatNumber(Math.max(info.bestScore, info.score)));
      } else {
        score.setVisibility(View.INVISIBLE);
        highScore.setVisibility(View.INVISIBLE);
        scoreLabel.setVisibility(View.INVISIBLE);
        highScoreLabel.setVisibility(View.INVISIBLE);
      }
      if (WordGroup.WordGroupUtils.isAlternateId(holder.pageId)) {
        highScore.setVisibility(View.INVISIBLE);
        highScoreLabel.setVisibility(View.INVISIBLE);
        updateStarImages(-starCount, pronunciationLevel);
      } else {
        updateStarImages(starCount, pronunciationLevel);
      }
    }
  }

  /**
   * Negative counts light that many bad stars, for example -2 lights the first two. Positive
   * counts use the off/on pair for the preference level at index levelToIndex times 2. For
   * example, 2 stars at level index 1 use kid_star_on, kid_star_on, kid_star_off.
   */
  private void updateStarImages(int starCount, int levelId) {
    final ImageView one = (ImageView) findViewById(R.id.game_end_star_1);
    final ImageView two = (ImageView) findViewById(R.id.game_end_star_2);
    final ImageView three = (ImageView) findViewById(R.id.game_end_star_3);
    if (starCount < 0) {
      final int oStar = starCount < 0 ? R.drawable.bad_star_on : R.drawable.bad_star_off;
      final int tStar = starCount <= -2 ? R.drawable.bad_star_on : R.drawable.bad_star_off;
      final int hStar = starCount <= -3 ? R.drawable.bad_star_on : R.drawable.bad_star_off;
      one.setImageResource(oStar);
      two.setImageResource(tStar);
      three.setImageResource(hStar);
    } else {
      final int[] star = new int[] { R.drawable.child_star_off, R.drawable.child_star_on,
          R.drawable.kid_star_off, R.drawable.kid_star_on,
          R.drawable.level_star_off, R.drawable.level_star_on
      };
      int levelIndex = LayoutUtils.levelToIndex(levelId) * 2;
      final int oStar = starCount <= 0 ? star[levelIndex] : star[levelIndex + 1];
      final int tStar = starCount < 2 ? star[levelIndex] : star[levelIndex + 1];
      final int hStar = starCount < 3 ? star[levelIndex] : star[levelIndex + 1];
      one.setImageResource(oStar);
      two.setImageResource(tStar);
      three.setImageResource(hStar);
    }
  }

  /**
   * The panel for the restored state is set up first; those calls tolerate the auto-play button
   * not being found yet because they check it for null.
   */
  private void initViews() {
    if (this.paused) {
      pauseGame();
    } else if (this.ended) {
      showEndState();
    } else {
      resumeGame();
    }
    this.progressBar = ((GProgressBar) findViewById(R.id.pager_progress_bar));
    this.backgroundImage = ((ImageView) findViewById(R.id.game_bg));
    View view = findViewById(R.id.game_end_star);
    final View high = findViewById(R.id.game_high_score);
    final View score = findViewById(R.id.game_current_score);
    // initialize replayPanel
    this.replayPanel = findViewById(R.id.tutorialView);
    // A tutorial that was visible at the last pause is shown again through its replay window.
    if (this.tutorialVisible) {
      this.replayPanel.setVisibility(View.VISIBLE);
    }
    findButton(R.id.game_exit_button, BUTTON_BACK);
    findButton(R.id.game_reset_button, BUTTON_RESET);
    // A second tag, keyed by the tutorial view id, tells the tutorial which view each button
    // stands for, next to the Integer action tag.
    findButton(R.id.vk_next_game_button, BUTTON_SHOP).setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_NEXT_GAME);
    findButton(R.id.vk_play_button, BUTTON_PLAY).setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_PLAY);
    findButton(R.id.game_pause_resume_button, BUTTON_MEDIA).setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_AUTO_PLAY);
    findButton(R.id.game_end_button, BUTTON_BACK);
    // The background is decoded against a tenth of the screen size, as in updateActionBar, which
    // keeps the bitmap small.
    Point point = LayoutUtils.getScreenSize((Context) this);
    point.x /= 10;
    point.y /= 10;
    this.backgroundImage.setImageBitmap(BitmapUtils.decodeSampled(this, R.drawable.main_background_04, point, true));
    AdManager am = AppGlobal.getInstance().adManager;
    // Registers for onReadyChanged before ads start, so the first ready state reaches this screen.
    am.requestAd((AdManager.AdStateListener) this);
    am.startAds(getApplicationContext());
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    this.autoPlayButton = ((ImageButton) findViewById(R.id.game_pause_resume_button));
    if (currentGame != null) {
      if (currentGame.getGameType() != GameConstants.GameType.GAMETYPE_VOCABULARY) {
        this.autoPlayButton.setVisibility(View.GONE);
      } else {
        AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_AUTO_PLAY);
      }
      // The button icon follows the game's own auto-play flag, so a recreated activity shows the
      // stop icon while playback is still running.
      boolean isPlaying = currentGame.active;
      if (isPlaying) {
        this.autoPlayState = AUTOPLAY_START;
        this.autoPlayButton.setImageResource(R.drawable.main_icon_mute);
      } else {
        this.autoPlayState = AUTOPLAY_STOP;
        this.autoPlayButton.setImageResource(R.drawable.main_icon_play);
      }
    } else {
      this.autoPlayState = AUTOPLAY_STOP;
    }
    // While a panel is open the auto-play button stays hidden whatever the game type.
    if ((this.paused) || (this.ended)) {
      this.autoPlayButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Tags the button with its action and attaches the shared weak-reference listener; returns null
   * when the layout lacks the button.
   */
  private ImageButton findButton(int id, int type) {
    ImageButton button = (ImageButton) findViewById(id);
    if (button == null) {
      return null;
    }
    button.setTag(Integer.valueOf(type));
    button.setOnClickListener(this.clickListener);
    return button;
  }

  /**
   * Three outcomes: missing level data resets the saved positions and starts PhaseOneLSActivity;
   * an unloaded image loader just returns false; a current game whose content is loaded returns
   * true. Any other case sets reloadNeeded and returns false.
   */
  private boolean isDataReady() {
    WordPictureManager cwt = AppGlobal.getInstance().dataStore.pictureManager;
    if ((cwt == null) || (cwt.imageLoader == null)) {
      this.viewPagerPos = 0;
      this.progressPos = 0;
      this.reloadNeeded = true;
      Class<?> cls = PhaseOneLSActivity.class;
      startActivityForResult(new Intent(this, cls), AT_PHASE_ONE);
      return false;
    }
    if (!cwt.imageLoader.loaded) {
      return false;
    }
    BasePagerController currentGame = AppGlobal.getInstance().dataStore.currentGame;
    if ((currentGame != null) && (currentGame.content.loaded)) {
      return true;
    }
    this.reloadNeeded = true;
    return false;
  }

  /**
   * Always deactivates the game and records the stopped state. The stop animation plays only when
   * full is set and auto-play was running; otherwise the plain play icon is shown.
   */
  private void resetAutoPlayButton(boolean full) {
    BasePagerController gm = AppGlobal.getInstance().dataStore.currentGame;
    if (gm != null) {
      gm.deactivate();
    }
    int oldState = autoPlayState;
    autoPlayState = AUTOPLAY_STOP;
    if (autoPlayButton == null) {
      return;
    }
    if (!full || oldState == AUTOPLAY_STOP) {
      autoPlayButton.setImageResource(R.drawable.main_icon_play);
      return;
    }
    autoPlayButton.setImageResource(R.drawable.stop_media_animation);
    ((AnimationDrawable) autoPlayButton.getDrawable()).start();
  }

  /**
   * Formats with the app's current locale rather than the device default, so digits follow the
   * chosen interface language.
   */
  private static String formatNumber(int value) {
    return String.format(LayoutUtils.getCurrentLocale(), "%d", Integer.valueOf(value));
  }

  public final void onVisibilityChanged(int visibility) {
  }

  /**
   * The only dialog opened here is the message from onEvent, shown with result code -1; its answer
   * needs no further action.
   */
  @Override
  public final void hasEntry(int resultCode) {
  }
}
