/*
 * Shows the learner's statistics screen as six sections: today's answers, overall totals, level
 * progress, reviewed words, skills and word-target badges. onCreate finds the views, then either
 * shows the snapshot the shared StatisticsManager already holds, or registers itself as that
 * manager's listener and starts a load task, keeping a loading view up until onStatsLoaded or
 * onError arrives. showStats fades in the section that currentTab points at, binds every visible
 * section from the snapshot, then calls checkVisibleSection. If the next hidden section is on
 * screen, checkVisibleSection posts another showStats after 500 ms, and reaching the bottom of the
 * scroll view repeats that check, so sections appear one by one.
 */
package com.norvotix.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.CircularProgressBar;
import com.norvotix.base.ui.components.InteractiveScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.MaterialDialogFragment;
import unnamed.StatisticsManager;
import unnamed.SupportHelper;

import zendesk.support.guide.HelpCenterActivity;

/**
 * Acts as the StatisticsManager listener for load results, and as the result handler for the error
 * dialog raised in onError.
 */
public class StatsActivity extends AppCompatActivity
        implements StatisticsManager.StatsListener,
        MaterialDialogFragment.MaterialResultHandler {

    /**
     * Answer counts at which each word-target badge unlocks; index i matches entry i of
     * levelTextViews and levelImageViews, so all three must hold exactly 16 entries in the same
     * order.
     */
    private static final int[] thresholds = {1, 5, 10, 50, 100, 200, 300, 400, 500, 1000, 1500, 2000, 3000, 4000, 5000, 6000};

    private CircularProgressBar todayProgressBar;
    private CircularProgressBar levelsBarOne;
    private CircularProgressBar levelsBarTwo;
    private CircularProgressBar levelsBarThree;
    private CircularProgressBar imageProgressOne;
    private CircularProgressBar imageProgressTwo;
    private CircularProgressBar imageProgressThree;
    private CircularProgressBar imageProgressFour;
    private TextView correctText;
    private TextView wrongText;
    private TextView overallAnswersText;
    private TextView overallMinutesText;
    private TextView overallLevelsText;
    private TextView overallHoursText;
    private TextView reviewedWordsText;
    private TextView reviewedCountText;
    private TextView reviewedRepeatText;
    private TextView reviewedTimeText;
    /**
     * True when the scroll view lays out right-to-left; in that case the overall and reviewed
     * texts keep their layout-defined drawable padding.
     */
    private boolean rtlLayout;
    /**
     * Set while a delayed showStats is pending, so further scroll checks do not post a second one;
     * showStats clears it.
     */
    private boolean animationScheduled;
    /**
     * Copy of manager.loaded taken in onCreate; when false, the content and all six sections start
     * invisible and are faded in one by one.
     */
    private boolean dataReady;
    private List<TextView> levelTextViews;
    private List<ImageView> levelImageViews;
    private View todayView;
    private View overallView;
    private View reviewedView;
    private View skillsView;
    private View levelsView;
    private View wordTargetsContainer;
    private View loadingView;
    private TextView todayLabel;
    private TextView overallLabel;
    private TextView reviewedLabel;
    private TextView levelsLabel;
    private TextView skillsLabel;
    private TextView wordTargetsLabel;
    private InteractiveScrollView scrollView;
    private View.OnClickListener tabClickListener;
    /**
     * Index from 0 to 5 of the section checkVisibleSection is working on (same order as the label
     * tags); saved under "vlid" across recreation.
     */
    int currentTab;
    private Locale locale;
    /**
     * Last instance that registered itself as the manager's listener; onDestroy compares against
     * it before clearing the listener.
     */
    private static StatsActivity registeredListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before inflating, so resources in the layout resolve against it;
        // locale is then read for number formatting.
        LayoutUtils.applyLocale(this);
        setContentView(R.layout.statisics_activity_layout);
        locale = LayoutUtils.getCurrentLocale();

        StatisticsManager manager = AppGlobal.getInstance().statisticsManager;
        dataReady = manager.loaded;

        Toolbar toolbar = findViewById(R.id.toolbar_stats);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        scrollView = findViewById(R.id.stattistics_scrollView);
        loadingView = findViewById(R.id.loading_bar);
        // Before data arrives only the loading view shows; showStats swaps them back.
        if (!dataReady) {
            scrollView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // Reaching the bottom re-runs the section check, which is what reveals sections that were
        // off screen when the previous one appeared.
        scrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                checkVisibleSection();
            }
        });

        // Opens the help center articles matching the tapped section
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable label needs an Integer tag, or the cast below fails; a tag
                // outside 0 to 5 leaves the list empty, so no label filter is passed.
                ArrayList<String> labels = new ArrayList<>();
                int position = (Integer) v.getTag();
                switch (position) {
                    case 0:
                        labels.add("today_answers");
                        break;
                    case 1:
                        labels.add("overall_stats");
                        break;
                    case 2:
                        labels.add("completed_levels");
                        break;
                    case 3:
                        labels.add("reviewed_words");
                        break;
                    case 4:
                        labels.add("skills");
                        break;
                    case 5:
                        labels.add("words_targets");
                        break;
                    default:
                        break;
                }

                AppGlobal.getInstance();
                HelpCenterActivity.builder()
                        .withArticlesForSectionIds(Long.valueOf(202717229L))
                        .withLabelNames(labels.toArray(new String[labels.size()]))
                        .show(
                                StatsActivity.this,
                                SupportHelper.buildRequestConfig(StatsActivity.this)
                        );
                // The slide direction follows the activity's layout direction so the help screen
                // enters from the reading side.
                overridePendingTransition(
                        LayoutUtils.isActivityRtl(StatsActivity.this) ? R.anim.slide_in_left : R.anim.slide_in_right,
                        R.anim.blur_disappear
                );
            }
        };

        rtlLayout = LayoutUtils.isViewRtl(scrollView);

        todayView = findViewById(R.id.top_view_stats);
        wrongText = findViewById(R.id.stats_wrong_answers_txt);
        correctText = findViewById(R.id.stats_correct_answers_txt);
        todayProgressBar = findViewById(R.id.circular_true_answers);
        todayLabel = findViewById(R.id.stats_today_label);
        todayLabel.setTag(0);
        todayLabel.setOnClickListener(tabClickListener);
        todayProgressBar.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);

        overallView = findViewById(R.id.stats_overall_view);
        overallAnswersText = findViewById(R.id.stats_overall_answers);
        overallMinutesText = findViewById(R.id.stats_overall_minutes);
        overallLevelsText = findViewById(R.id.stats_overall_levels);
        overallHoursText = findViewById(R.id.stats_overall_hours);
        overallLabel = findViewById(R.id.stats_overall_label);
        overallLabel.setTag(1);
        overallLabel.setOnClickListener(tabClickListener);
        // Only left-to-right layouts drop the drawable padding; right-to-left layouts keep the
        // padding from the layout.
        if (!rtlLayout) {
            overallAnswersText.setCompoundDrawablePadding(0);
            overallMinutesText.setCompoundDrawablePadding(0);
            overallLevelsText.setCompoundDrawablePadding(0);
            overallHoursText.setCompoundDrawablePadding(0);
        }

        levelsView = findViewById(R.id.stats_levels_view);
        levelsBarOne = findViewById(R.id.circular_layout_one_a);
        levelsBarTwo = findViewById(R.id.circular_layout_one_b);
        levelsBarThree = findViewById(R.id.circular_layout_one_c);
        levelsLabel = findViewById(R.id.stats_levels_label);
        levelsLabel.setTag(2);
        levelsLabel.setOnClickListener(tabClickListener);
        levelsBarOne.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
        levelsBarTwo.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
        levelsBarThree.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);

        reviewedView = findViewById(R.id.stats_reviewed_view);
        reviewedWordsText = findViewById(R.id.stats_reviewed_words);
        reviewedCountText = findViewById(R.id.stats_reviewed_count);
        reviewedRepeatText = findViewById(R.id.stats_reviewed_repeat);
        reviewedTimeText = findViewById(R.id.stats_reviewed_time);
        reviewedLabel = findViewById(R.id.stats_reviewed_label);
        reviewedLabel.setTag(3);
        reviewedLabel.setOnClickListener(tabClickListener);
        if (!rtlLayout) {
            reviewedWordsText.setCompoundDrawablePadding(0);
            reviewedCountText.setCompoundDrawablePadding(0);
            reviewedRepeatText.setCompoundDrawablePadding(0);
            reviewedTimeText.setCompoundDrawablePadding(0);
        }

        skillsView = findViewById(R.id.stats_skills_view);
        imageProgressOne = findViewById(R.id.image_progress_one);
        imageProgressTwo = findViewById(R.id.image_progress_two);
        imageProgressThree = findViewById(R.id.image_progress_three);
        imageProgressFour = findViewById(R.id.image_progress_four);
        skillsLabel = findViewById(R.id.stats_skills_label);
        skillsLabel.setTag(4);
        skillsLabel.setOnClickListener(tabClickListener);
        // Skill bars start at zero until bindSkillsStats gives them real totals.
        imageProgressOne.setProgress(0);
        imageProgressTwo.setProgress(0);
        imageProgressThree.setProgress(0);
        imageProgressFour.setProgress(0);

        wordTargetsContainer = findViewById(R.id.stats_loading_view);
        wordTargetsLabel = findViewById(R.id.stats_word_targets_label);
        wordTargetsLabel.setTag(5);
        wordTargetsLabel.setOnClickListener(tabClickListener);

        // Capacity comes from thresholds.length; the 16 views added below must line up with the
        // thresholds by index.
        levelTextViews = new ArrayList<>(thresholds.length);
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_a));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_b));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_c));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_d));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_e));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_f));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_g));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_h));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_one_i));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_a));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_b));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_c));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_d));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_e));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_f));
        levelTextViews.add((TextView) findViewById(R.id.level_txt_two_g));

        levelImageViews = new ArrayList<>(thresholds.length);
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_a));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_b));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_c));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_d));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_e));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_f));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_g));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_h));
        levelImageViews.add((ImageView) findViewById(R.id.lock_one_i));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_a));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_b));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_c));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_d));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_e));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_f));
        levelImageViews.add((ImageView) findViewById(R.id.lock_two_g));

        // Every badge starts with its threshold text and the locked style; updateLevelBadges later
        // unlocks some once the word-targets section is shown.
        for (int i = 0; i < levelTextViews.size(); i++) {
            TextView levelText = levelTextViews.get(i);
            levelText.setText(formatInt(thresholds[i]));
            setLevelStyle(levelText, levelImageViews.get(i), false);
        }

        // With no data yet, all sections stay hidden so that showStats can reveal them in order
        // starting from currentTab.
        if (!dataReady) {
            todayView.setVisibility(View.INVISIBLE);
            overallView.setVisibility(View.INVISIBLE);
            levelsView.setVisibility(View.INVISIBLE);
            reviewedView.setVisibility(View.INVISIBLE);
            skillsView.setVisibility(View.INVISIBLE);
            wordTargetsContainer.setVisibility(View.INVISIBLE);
        }

        // A restored index resumes the reveal sequence; onStatsLoaded still resets it to 0 when
        // data arrives.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("vlid", 0);
        } else {
            currentTab = 0;
        }

        animationScheduled = false;
        // Three cases: data already loaded is shown at once; a load in progress only needs this
        // activity as listener; otherwise the load is started here. A new task is created only
        // when manager.loadTask is null.
        if (manager.loaded) {
            showStats(manager.stats);
        } else if (manager.loading) {
            manager.setListener(this);
            registeredListener = this;
        } else {
            manager.setListener(this);
            registeredListener = this;
            // loading is set before the task starts, so another instance created meanwhile takes
            // the listener-only branch instead of starting a second load.
            manager.loading = true;
            manager.loaded = false;
            if (manager.loadTask == null) {
                manager.loadTask = new StatisticsManager.StatsLoadTask(manager);
                manager.loadTask.execute(new StatisticsManager.StatsSnapshot[]{manager.stats});
            }
        }

        setTitle(getString(R.string.app_stats));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.primaryTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.primaryTracker.activityStop();
    }

    @Override
    protected void onDestroy() {
        // Only the activity that registered last detaches, so a newer instance keeps its listener.
        if (registeredListener == this) {
            AppGlobal.getInstance().statisticsManager.setListener(null);
            registeredListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vlid", currentTab);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finishing on Up, the call still falls through to super, which returns its own
        // result for the item.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            LayoutUtils.applyBackTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStatsLoaded(StatisticsManager.StatsSnapshot snapshot) {
        // Resets the index so the reveal starts again from today's section for freshly loaded
        // data.
        currentTab = 0;
        showStats(snapshot);
    }

    @Override
    public final void onError(Exception error) {
        // The trailing 2 is the same value that hasEntry checks before closing the screen.
        MaterialDialogFragment.newInstance(
                this,
                MaterialDialogFragment.Mode.second,
                this.getString(R.string.ms_generalError),
                this.getString(R.string.statsNoData),
                2
        );
        Analytics.logException(error, false);
    }

    @Override
    public final void hasEntry(int entryId) {
        // Only entry 2 closes the screen, and it uses 2 as the result code; any other entry leaves
        // the activity open.
        if (entryId == 2) {
            setResult(entryId);
            this.finish();
            LayoutUtils.applyBackTransition(this);
        }
    }

    /**
     * Moves currentTab forward to the next hidden section, and schedules showStats if that section
     * is at least partly inside the visible scroll area. For example, with sections 0 and 1 shown
     * and 2 hidden, currentTab ends at 2.
     */
    final void checkVisibleSection() {
        // A reveal is already pending; returning here avoids stacking delayed calls while the user
        // keeps scrolling.
        if (this.animationScheduled) {
            return;
        }

        // Advance to the first section that is not shown yet
        View section = null;
        while (true) {
            switch (this.currentTab) {
                case 0:
                    section = this.todayView;
                    break;
                case 1:
                    section = this.overallView;
                    break;
                case 2:
                    section = this.levelsView;
                    break;
                case 3:
                    section = this.reviewedView;
                    break;
                case 4:
                    section = this.skillsView;
                    break;
                case 5:
                    section = this.wordTargetsContainer;
                    break;
                default:
                    section = null;
                    break;
            }
            // The loop stops at the first hidden section or at index 5, so currentTab never passes
            // 5 even when every section is already visible.
            if (this.currentTab >= 5 || (section != null && section.getVisibility() != View.VISIBLE)) {
                break;
            }
            this.currentTab += 1;
        }

        if (this.currentTab <= 5 && (section != null)) {
            // Reached when the loop stopped at index 5 with all sections shown; nothing is left to
            // reveal.
            if (section.getVisibility() == View.VISIBLE) {
                return;
            }
            // Reveal the section once it has been scrolled into view
            Rect scrollBounds = new Rect();
            // getLocalVisibleRect overwrites the rectangle and returns true only when some part of
            // the section is visible, so sections below the fold wait for a later scroll.
            this.scrollView.getHitRect(scrollBounds);
            if (section.getLocalVisibleRect(scrollBounds)) {
                this.animationScheduled = true;
                // The 500 ms delay matches the fade duration in fadeInView, so each section fades
                // in after the previous one. The data is read again from the manager when the
                // delay ends.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if ((StatsActivity.this != null) && (!StatsActivity.this.isFinishing())) {
                            StatsActivity.this.showStats(AppGlobal.getInstance().statisticsManager.stats);
                        }
                    }
                }, 500L);
            }
        }
    }

    private void showStats(StatisticsManager.StatsSnapshot snapshot) {
        // Runs on every reveal step; this swap only has an effect on the first call after loading.
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // Only the section at currentTab is faded in per call; the others show up on later calls
        // triggered from checkVisibleSection.
        switch (currentTab) {
            case 0:
                fadeInView(todayView);
                break;
            case 1:
                fadeInView(overallView);
                break;
            case 2:
                fadeInView(levelsView);
                break;
            case 3:
                fadeInView(reviewedView);
                break;
            case 4:
                fadeInView(skillsView);
                break;
            case 5:
                fadeInView(wordTargetsContainer);
                break;
            default:
                break;
        }

        // Every visible section is rebound on every call, not only the one just revealed, so
        // earlier sections also pick up the snapshot passed in.
        if (todayView.getVisibility() == View.VISIBLE) {
            bindTodayStats(snapshot.rightAnswers, snapshot.wrongAnswers);
        }
        if (overallView.getVisibility() == View.VISIBLE) {
            bindOverallStats(snapshot.wordsLearned, snapshot.avgTime, snapshot.learnedWords, snapshot.totalTime);
        }
        if (levelsView.getVisibility() == View.VISIBLE) {
            bindLevelsStats(snapshot.rightCountFirst, snapshot.rightCountSecond, snapshot.rightCountThird);
        }
        if (reviewedView.getVisibility() == View.VISIBLE) {
            bindReviewedStats(snapshot.reviewScore, snapshot.totalGames, snapshot.totalWords, snapshot.reviewTime);
        }
        if (skillsView.getVisibility() == View.VISIBLE) {
            bindSkillsStats(
                    snapshot.correctPrimary,
                    snapshot.wrongPrimary,
                    snapshot.correctListen,
                    snapshot.wrongListen,
                    snapshot.correctWrite,
                    snapshot.wrongWrite,
                    snapshot.totalCorrect,
                    snapshot.totalWrong
            );
        }
        if (wordTargetsContainer.getVisibility() == View.VISIBLE) {
            updateLevelBadges(snapshot.cappedLearned);
        }

        // Cleared before the check so that checkVisibleSection may schedule the next section; the
        // check ends the chain once it finds a section that is already visible at index 5 or one
        // that is off screen.
        animationScheduled = false;
        checkVisibleSection();
    }

    private void bindTodayStats(int correctAnswers, int wrongAnswers) {
        correctText.setText(formatInt(correctAnswers));
        wrongText.setText(formatInt(wrongAnswers));
        todayProgressBar.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_EMPTY);
        // The ring spans correct plus wrong answers with progress at the correct count; e.g. 30
        // correct and 10 wrong fill 30 of 40. When both counts are 0, the max passed is 0.
        todayProgressBar.setMax(wrongAnswers + correctAnswers);
        todayProgressBar.setProgress(correctAnswers);
    }

    private void bindOverallStats(int answersTotal, long avgTimeMs, int levelsCompleted, long totalTimeMs) {
        overallAnswersText.setText(formatInt(answersTotal));
        // Integer division drops partial units: 150000 ms gives 2 minutes, and 5400000 ms below
        // gives 1 hour.
        overallMinutesText.setText(formatLong(avgTimeMs / 60000L));
        overallLevelsText.setText(formatInt(levelsCompleted));
        overallHoursText.setText(formatLong(totalTimeMs / 3_600_000L));
    }

    private void bindLevelsStats(int levelOneCount, int levelTwoCount, int levelThreeCount) {
        levelsBarOne.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
        // All three level rings use the same fixed maximum of 141, with the raw count as progress.
        levelsBarOne.setMax(141);
        levelsBarOne.setProgress(levelOneCount);

        levelsBarTwo.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
        levelsBarTwo.setMax(141);
        levelsBarTwo.setProgress(levelTwoCount);

        levelsBarThree.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_PROGRESS_TEXT);
        levelsBarThree.setMax(141);
        levelsBarThree.setProgress(levelThreeCount);
    }

    private void bindReviewedStats(int reviewedGames, int reviewedWords, int learnedWords, long reviewTimeMs) {
        reviewedWordsText.setText(formatInt(reviewedGames));
        reviewedCountText.setText(formatInt(reviewedWords));
        reviewedRepeatText.setText(formatInt(learnedWords));
        // Hours are whole hours by integer division, so anything under 3600000 ms shows as 0.
        reviewedTimeText.setText(formatLong(reviewTimeMs / 3_600_000L));
    }

    /**
     * Each of the four pairs drives one ring: max is correct plus wrong, and progress is correct.
     */
    private void bindSkillsStats(int correct1, int wrong1, int correct2, int wrong2, int correct3, int wrong3, int correct4, int wrong4) {
        imageProgressOne.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressOne.setMax(wrong1 + correct1);
        imageProgressOne.setProgress(correct1);

        imageProgressTwo.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressTwo.setMax(wrong2 + correct2);
        imageProgressTwo.setProgress(correct2);

        imageProgressThree.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressThree.setMax(wrong3 + correct3);
        imageProgressThree.setProgress(correct3);

        imageProgressFour.setInnerLayoutType(CircularProgressBar.InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressFour.setMax(wrong4 + correct4);
        imageProgressFour.setProgress(correct4);
    }

    /**
     * A badge unlocks when its threshold is at most the given count; e.g. 250 unlocks the six
     * badges from 1 through 200 and keeps 300 and above locked. Badges that were unlocked earlier
     * are locked again if the count is lower.
     */
    private void updateLevelBadges(int cappedLearned) {
        for (int i = 0; i < levelTextViews.size(); i++) {
            boolean unlocked = thresholds[i] <= cappedLearned;
            setLevelStyle(levelTextViews.get(i), levelImageViews.get(i), unlocked);
        }
    }

    /**
     * Background and lock icon always change together, so a badge never shows mixed states.
     */
    private static void setLevelStyle(TextView levelText, ImageView imageView, boolean unlocked) {
        levelText.setBackgroundResource(unlocked ? R.drawable.stats_round_back_dark : R.drawable.stats_round_back);
        imageView.setImageResource(unlocked ? R.drawable.level_unlocked : R.drawable.level_locked);
    }

    /**
     * Formatting with the stored locale makes %d use that locale's digits, matching the language
     * applied in onCreate.
     */
    private String formatInt(int value) {
        return String.format(locale, "%d", value);
    }

    private String formatLong(long value) {
        return String.format(locale, "%d", value);
    }

    private void fadeInView(View view) {
        // Returning early stops an already visible section from replaying its fade when showStats
        // runs again.
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(500L);
        view.setAnimation(animation);
        animation.start();
    }
}
