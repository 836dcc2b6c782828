/*
 * A loading screen that builds a game controller from the shared GameSession. Once the controller
 * has loaded, it launches GameActivity with request 4, or it just returns RESULT_OK when the
 * startGame extra is false. The build runs in a Runnable posted from onResume, delayed one second
 * when the loading extra is set. The flags set by the previous GameActivity result choose the
 * game: advance moves to the next game type or step, retry rebuilds the current step as
 * vocabulary, and otherwise the intent extras define the game. Results that end the session go
 * back to the caller unchanged.
 */
package com.norvotix.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.GameSession;
import unnamed.aqh;
import unnamed.BasePagerController;
import unnamed.GameConstants;
import unnamed.LayoutUtils;
import unnamed.MaterialDialogFragment;
import unnamed.WordGroup;
import unnamed.WordPictureManager;

public class GameLSActivity extends FragmentActivity implements BasePagerController.LoadCallback, MaterialDialogFragment.MaterialResultHandler
{
    /**
     * Copied from the loading extra; it turns on the animated indicator and the one-second delay
     * before the build.
     */
    private boolean loading;
    /**
     * Cleared by a terminal GameActivity result; while it is false, the posted build returns
     * without doing anything.
     */
    private boolean active;
    /**
     * Set by result codes 3 and 4 so the next build moves to the following game type or step
     * instead of reading the intent extras.
     */
    private boolean advance;
    /**
     * Set by result code 5 so the next build recreates the current step as a vocabulary game.
     */
    private boolean retry;
    private View loadingView;
    private ImageView loadingImage;
    private View progressView;
    private boolean finishing;
    /**
     * A single handler lets onResume cancel a build that is still pending before it posts a new
     * one.
     */
    private final Handler loadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (finishing) {
            return;
        }

        WordPictureManager iLoader = AppGlobal.getInstance().dataStore.pictureManager;
        // Without a picture manager and its image loader no game can be built, so the screen
        // cancels before it inflates any layout.
        if (iLoader == null || iLoader.imageLoader == null) {
            finishing = true;
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.fel_game_load);
        LayoutUtils.applyLocale(this);

        finishing = false;
        active = true;
        advance = false;
        retry = false;
        loading = getIntent().getBooleanExtra("loading", false);
        loadingImage = null;
        progressView = findViewById(R.id.layoutContent);
        // Only the loading variant looks up the animated indicator; otherwise the whole content
        // layout is hidden.
        if (loading) {
            loadingImage = (ImageView) findViewById(R.id.pbAction);
            loadingView = findViewById(R.id.pbActionLayout);
        } else {
            progressView.setVisibility(View.GONE);
        }

        // The inner progress view is hidden on small screens in portrait, or when preferences ask
        // for progress to be hidden.
        if ((((getResources().getConfiguration()).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL
                && !LayoutUtils.isLandscape(this))
                || AppGlobal.getInstance().preferences.isProgressHidden() || AppGlobal.getInstance().preferences.isProgressHidden()) {
            findViewById(R.id.progressInner).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 4 is the GameActivity started in onLoaded; any other request code goes to
        // the superclass.
        if (requestCode == 4) {
            active = true;
            // active is reset to true first. Codes OK, CANCELED and 9 clear it, which ends this
            // screen. Codes 3 and 4 keep it and may set advance, and code 5 sets retry. Any other
            // code leaves both flags as they were.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    active = false;
                    break;
                case Activity.RESULT_CANCELED:
                    active = false;
                    break;
                case 9:
                    active = false;
                    break;
                case 3:
                    GameSession dataStore = AppGlobal.getInstance().dataStore;
                    // Here advance takes the answer directly, so it can drop back to false; case 4
                    // only ever sets it to true.
                    advance = dataStore.hasNextGameType();
                    break;
                case 4:
                    GameSession dataStore2 = AppGlobal.getInstance().dataStore;
                    if (dataStore2.hasNextStep()) {
                        advance = true;
                    }
                    break;
                case 5:
                    retry = true;
                    break;
            }

            // A terminal result is forwarded to this screen's caller with its original code and
            // data.
            if (!active) {
                finishing = true;
                setResult(resultCode, data);
                finish();
            } else {
                // When the screen stays open, the transition animation is suppressed and the
                // indicator is hidden until onResume builds the next game.
                overridePendingTransition(0, 0);
                if (loading && loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Analytics.primaryTracker.a(this);

        // The looping animation is started on every start, but only when onCreate found the
        // indicator for the loading variant.
        AnimationDrawable pbAnimation = (AnimationDrawable) LayoutUtils.getDrawableCompat(this, R.drawable.pb_action_animation);
        if (pbAnimation != null && loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageDrawable(pbAnimation);
            pbAnimation.setOneShot(false);
            pbAnimation.start();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Analytics.primaryTracker.c();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Handler h = loadHandler;
        // Clearing pending callbacks first means repeated resumes leave at most one build queued.
        h.removeCallbacksAndMessages(null);
        h.postDelayed(new Runnable() {
            public void run() {
                if (GameLSActivity.this == null || GameLSActivity.this.isFinishing()) {
                    return;
                }

                // After a terminal result, active is false and no new game is built.
                if (!GameLSActivity.this.active) {
                    return;
                }

                BasePagerController controller = null;
                boolean failed = true;

                // Exactly one branch runs per build, checked in this order: advance, then retry,
                // then a fresh start from the intent extras.
                if (GameLSActivity.this.advance) {
                    GameSession dataStore = AppGlobal.getInstance().dataStore;
                    if (dataStore.hasNextGameType()) {
                        // Assign type
                        dataStore.typeIndex += 1;
                        // Worked example: with typeIndex 1 after the increment, a typeOrder entry
                        // of 2 for the current type, and five GameType values, gtIndex is (1 + 2)
                        // % 5 = 3.
                        int gtIndex = (dataStore.typeIndex + GameConstants.typeOrder[dataStore.gameType.ordinal()]) % GameConstants.GameType.values().length;
                        // If the index lands on GAMETYPE_INVALID, typeIndex advances once more and
                        // the index is recomputed; only one such skip is made.
                        if (GameConstants.GameType.values()[gtIndex] == GameConstants.GameType.GAMETYPE_INVALID) {
                            dataStore.typeIndex += 1;
                            gtIndex = (dataStore.typeIndex + GameConstants.typeOrder[dataStore.gameType.ordinal()]) % GameConstants.GameType.values().length;
                        }
                        // The index is mapped through typeOrder a second time to get the ordinal
                        // of the type to create.
                        int shuffled = GameConstants.typeOrder[gtIndex];

                        // Create game
                        final GameConstants.GameType gameType = GameConstants.GameType.values()[shuffled];
                        WordGroup group = dataStore.currentStep();
                        if (group != null) {
                            // If currentStep returns null, no controller is built and the screen
                            // cancels below.
                            controller = dataStore.createGame(gameType, group.id, -1);
                            GameSession.reportResult(dataStore.levelId, group.id, gameType);
                        }
                    } else {
                        // Assign type (fallback)
                        dataStore.typeIndex = 0;
                        dataStore.gameType = GameConstants.GameType.GAMETYPE_VOCABULARY;
                        // Select a step sequentially
                        boolean hasStep = dataStore.hasNextStep();
                        dataStore.stepIndex += 1;
                        if (hasStep) {
                            WordGroup group = dataStore.currentStep();
                            if (group != null) {
                                controller = dataStore.createGame(dataStore.gameType, group.id, -1);
                                GameSession.reportResult(dataStore.levelId, group.id, dataStore.gameType);
                            }
                        }
                    }

                    // The user-progress event is sent only when a controller exists, labelled with
                    // the current game's pageId; it is skipped when the tracker is null.
                    if (controller != null) {
                        String ca1 = "user-progress";
                        String ca2 = "uprog-scat";
                        String clev = Integer.toString(AppGlobal.getInstance().dataStore.currentGame.pageId);
                        if (Analytics.tracker != null) {
                            Analytics.tracker.a(new aqh.a().a(ca1).b(ca2).c(clev).a());
                        }
                    }
                } else if (GameLSActivity.this.retry) {
                    GameSession dataStore = AppGlobal.getInstance().dataStore;
                    // Assign type (fallback)
                    dataStore.typeIndex = 0;
                    dataStore.gameType = GameConstants.GameType.GAMETYPE_VOCABULARY;
                    // Reuse current step
                    WordGroup group = dataStore.currentStep();
                    // This path does not call reportResult, so a retry is not reported.
                    controller = dataStore.createGame(dataStore.gameType, group.id, -1);
                } else {
                    // gType defaults to the ordinal of GAMETYPE_INVALID when absent. The session's
                    // type, target, level and both indexes are reset, so later advance runs start
                    // from this game.
                    final GameConstants.GameType gameType = GameConstants.GameType.values()[GameLSActivity.this.getIntent().getIntExtra("gType", GameConstants.GameType.GAMETYPE_INVALID.ordinal())];
                    final int sectionId = GameLSActivity.this.getIntent().getIntExtra("scID", -1);
                    final int level = GameLSActivity.this.getIntent().getIntExtra("cID", -1);
                    final int fwId = GameLSActivity.this.getIntent().getIntExtra("fwID", -1);
                    GameSession dataStore = AppGlobal.getInstance().dataStore;
                    dataStore.gameType = gameType;
                    dataStore.targetId = sectionId;
                    dataStore.levelId = level;
                    dataStore.stepIndex = 0;
                    dataStore.typeIndex = 0;
                    controller = dataStore.createGame(gameType, sectionId, fwId);
                    GameSession.reportResult(level, sectionId, gameType);
                }

                if (controller != null) {
                    // randSeed and weights apply to whichever branch built the controller; the int
                    // array is boxed into a List of Integer for selectedIds.
                    int seedIndex = GameLSActivity.this.getIntent().getIntExtra("randSeed", -1);
                    int[] weights = GameLSActivity.this.getIntent().getIntArrayExtra("weights");
                    if (weights != null) {
                        Integer[] outWeights = new Integer[weights.length];
                        for (int i = 0; i < weights.length; ++i)
                            outWeights[i] = weights[i];
                        controller.selectedIds = Arrays.asList(outWeights);
                    }
                    controller.seed = seedIndex;
                    Point pxSize = LayoutUtils.getScreenSize(GameLSActivity.this);
                    // The activity is passed as the load context and implements the LoadCallback
                    // methods below; a false return, like a missing controller, cancels the
                    // screen.
                    boolean loaded = controller.load(GameLSActivity.this, pxSize.x, pxSize.y);
                    failed = !loaded;
                }

                if (failed) {
                    GameLSActivity.this.setResult(RESULT_CANCELED);
                    GameLSActivity.this.finish();
                }
            }
        }, loading ? 1000 : 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        System.gc();
    }

    @Override
    public final void onLoaded()
    {
        // startGame defaults to true; when it is false the screen only preloads and returns
        // RESULT_OK.
        if (!getIntent().getBooleanExtra("startGame", true)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent origin = getIntent();
            Intent myIntent = new Intent(this, GameActivity.class);
            // Only gType, scID and cID are forwarded, taken from the original intent even on
            // advance or retry runs, where the built game may differ.
            myIntent.putExtra("gType", origin.getIntExtra("gType", GameConstants.GameType.GAMETYPE_INVALID.ordinal()));
            myIntent.putExtra("scID", origin.getIntExtra("scID", -1));
            myIntent.putExtra("cID", origin.getIntExtra("cID", -1));
            // Request code 4 links this launch to the handling in onActivityResult.
            startActivityForResult(myIntent, 4);
            LayoutUtils.applyForwardTransition(this);
        }
    }

    @Override
    public final void onLoadFailed(Exception e)
    {
        // Shows an error dialog with code 2 whose text ends with the exception's cause, then logs
        // the exception; the screen is not finished here.
        MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second,
                getResources().getString(R.string.error_title),
                getResources().getString(R.string.error_content_load_data) + e.getCause(), 2);
        Analytics.logException(e, true);
    }

    @Override
    public final void hasEntry(int layoutId)
    {
        // The screen ends with result code 2 whatever layoutId is.
        setResult(2);
        finish();
    }
}
