/*
 * Presents the app's settings screen and writes each change straight into the shared
 * UserPreferences object while remembering whether language or difficulty changed, so the caller
 * receives a distinct result code when the screen closes. SettingsState holds the values on screen
 * and carries them across recreation through the saved Bundle, alongside the activity's own dialog
 * and tutorial flags. ControlListener receives every button click and switch toggle, tells them
 * apart by the integer view tag, and reaches the activity only through a weak reference. Dialog
 * fragments are shown only while the resumed flag is set; a language request made at other times
 * is deferred to onResumeFragments.
 */
package com.norvotix.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;

import com.norvotix.base.global.Notifications;
import com.google.ads.consent.ConsentInformation;

import java.lang.ref.WeakReference;
import java.util.Set;

import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.Analytics;
import unnamed.ConsentDialog;
import unnamed.FeedbackDialogFragment;
import unnamed.GameConstants;
import unnamed.LanguageDialogFragment;
import unnamed.LevelStats;
import unnamed.LikeDialogFragment;
import unnamed.MaterialDialogFragment;
import unnamed.RdDialogFragment;
import unnamed.TdDialogFragment;
import unnamed.TutorialManager;
import unnamed.UnlockDialogFragment;
import unnamed.UserPreferences;
import unnamed.WordInfo;

/**
 * Also receives results from the difficulty unlock dialog, the language picker and the material
 * confirmation dialog.
 */
public class SettingsActivity extends AppCompatActivity
        implements MaterialDialogFragment.MaterialResultHandler, UnlockDialogFragment.UnlockResultHandler, LanguageDialogFragment.OnLanguageSelectedListener,
        LikeDialogFragment.LikeResultHandler, RdDialogFragment.RdResultHandler, TdDialogFragment.TdChoiceListener {
    /**
     * Stays null when onCreate exits early, which is why onBackPressed and onConfigurationChanged
     * check it before use.
     */
    private SettingsState state;
    private Button languageButton;
    private ControlListener controlListener;

    // advanced stuff
    private boolean showAdvanced;
    // language
    private boolean showLanguageFragment;
    /**
     * Code preselected in the language picker; it follows the picker's live choice so a recreated
     * screen reopens the dialog on the same entry.
     */
    private String activeLanguageCode;
    /**
     * True only between onResume/onResumeFragments and onPause or onSaveInstanceState; showing a
     * fragment outside that window risks committing after state has been saved.
     */
    private boolean resumed;
    /**
     * Set only by the early exit in onCreate, so a screen that is closing never marks itself
     * resumed.
     */
    private boolean finishing;
    // tutorial stuff
    private boolean tutorialActive;

    @Override
    public void onCreate(Bundle savedInstance) {
        // Without loaded data the language button text cannot be looked up, so the screen closes
        // as cancelled; passing null to super skips restoring any saved fragments.
        if (!AppGlobal.getInstance().databaseHelper.isReady()) {
            super.onCreate(null);
            finishing = true;
            setResult(Activity.RESULT_CANCELED);
            finish();
            LayoutUtils.applyBackTransition(this);
            return;
        }
        super.onCreate(savedInstance);
        LayoutUtils.applyLocale(this);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        // Must be built before setupViews, which reads its language and switch values.
        state = new SettingsState(savedInstance);

        if (savedInstance != null) {
            showLanguageFragment = savedInstance.getBoolean("showLF");
            activeLanguageCode = savedInstance.getString("aLC");
            tutorialActive = savedInstance.getBoolean("tutActive");
            showAdvanced = savedInstance.getBoolean("showAdv");
        } else {
            showLanguageFragment = false;
            // A fresh screen preselects the language currently stored in preferences.
            activeLanguageCode = AppGlobal.getInstance().preferences.getLangCode();
            tutorialActive = false;
            showAdvanced = false;
        }
        resumed = false;

        setupViews();
        setTitle(getString(R.string.settings));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent resultData) {
        // Request 6 returning OK closes settings too and passes RESULT_OK back to the caller.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                LayoutUtils.applyBackTransition(this);
            }
        } else if (requestCode == 7) {
            tutorialActive = false;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.primaryTracker.activityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishing)
            return;
        resumed = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (finishing)
            return;
        resumed = true;
        if (showLanguageFragment) {
            LanguageDialogFragment.show(this, activeLanguageCode, false);
            showLanguageFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before saving so that clicks arriving after this point defer the language dialog
        // instead of showing it.
        resumed = false;
        state.saveState(outState);
        outState.putBoolean("showLF", showLanguageFragment);
        outState.putString("aLC", activeLanguageCode);
        outState.putBoolean("tutActive", tutorialActive);
        outState.putBoolean("showAdv", showAdvanced);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.primaryTracker.activityStop();
    }

    @Override
    public void onDestroy() {
        if (controlListener != null) {
            // Clearing the weak reference makes any late click or toggle on the old views return
            // early.
            controlListener.activity.clear();
            controlListener = null;
        }

        // Called before super.onDestroy so the cleanup runs even on the early-exit path.
        AppGlobal.getInstance().pushHelper.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (state == null) {
            super.onBackPressed();
            LayoutUtils.applyBackTransition(this);
            return;
        }
        int result = RESULT_OK;
        // Language takes precedence: if both language and difficulty changed, the caller receives
        // 10, not 11.
        if (state.languageChanged) {
            result = 10; // language changed
        } else if (state.difficultyChanged) {
            result = 11; // difficulty changed
        }
        setResult(result);
        finish();
        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (state == null)
            return;

        // Re-inflating builds new views, so toolbar, listeners and switch states are bound again
        // from state, which already holds the latest values.
        setContentView(R.layout.activity_settings);
        setupToolbar();

        setupViews();
        setTitle(R.string.settings);
    }

    @Override
    public final void onResult(int selection, int difficulty) {
        state.difficulty = difficulty;
        // The flag is sticky: moving from difficulty 1 to 2 sets it, and moving back to 1 later
        // leaves it true, so the caller still gets result 11.
        state.difficultyChanged = state.difficultyChanged || state.settings.getDifficulty() != state.difficulty;
        state.settings.setDifficulty(state.difficulty);

        // Besides saving the chosen difficulty, this selection opens the store with the unlock
        // dialog's placement ordinal as the source.
        if (selection == UnlockDialogFragment.UnlockResult.RESULT_FIVE) {
            GameConstants.AdPlacement adPlacement = GameConstants.AdPlacement.UNLOCK_DIALOG;
            Intent intent = new Intent(this, StoreActivity.class);
            intent.putExtra("pSource", adPlacement.ordinal());
            startActivityForResult(intent, 15);
        }
    }

    @Override
    public final void onLanguageSelected(String langCode) {
        // Cleared because the dialog has answered, so onResumeFragments will not show it again.
        showLanguageFragment = false;
        if (langCode != null) {
            // The picker value n/a is stored as uk rather than written to preferences as is.
            if (langCode.equals("n/a"))
                langCode = "uk";
            state.language = langCode;

            // Looks up the display text of the chosen code in the loaded language list, the same
            // lookup used in setupViews.
            languageButton.setText(WordInfo.WordLookup.findByWord(AppGlobal.getInstance().databaseHelper.items, state.language).text);

            // Sticky like difficultyChanged, compared against the stored code before the new one
            // is written.
            state.languageChanged = state.languageChanged || !state.settings.getLangCode().equals(state.language);
            state.settings.setLangCode(state.language);

            // Applied at once so the app locale matches the saved language.
            LayoutUtils.applyLocale(this);
        } else {
            // A null code means no language was chosen, so the preselection goes back to the
            // stored language.
            activeLanguageCode = AppGlobal.getInstance().preferences.getLangCode();
        }
    }

    @Override
    public final void onLanguageChanged(String langCode) {
        // Tracks the highlighted entry while the picker is open; it is only a preselection and
        // nothing is saved here.
        activeLanguageCode = langCode;
    }

    @Override
    public final void onDismissRequested() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        LayoutUtils.applyBackTransition(this);
    }

    @Override
    public final void hasEntry(int requestCode) {
        // Request 15 is the reset-progress confirmation opened by the button tagged BTN_RESET.
        if (requestCode == 15) {
            TutorialManager.StepState state = AppGlobal.getInstance().tutorialManager.state;

            // Clears completed tutorial steps for every screen that has a set, saving each screen
            // and marking it changed; screens with no set are skipped.
            for (int i = 0; i < TutorialManager.Screen.values().length; i++) {
                TutorialManager.Screen scr = TutorialManager.Screen.values()[i];
                Set<Integer> set = state.doneIds.get(scr);

                if (set != null) {
                    set.clear();
                    state.saveDoneIds(scr);
                    state.finished.put(scr, true);
                }
            }
            // Queues are rebuilt only after all sets are cleared, then everything is saved before
            // closing with result 12.
            state.initQueues();
            state.save();

            setResult(12);
            finish();
            LayoutUtils.applyBackTransition(this);
        }
    }

    private void setupViews() {
        // A new listener is made on every call, including after configuration changes, and
        // onDestroy clears only the latest one.
        controlListener = new ControlListener(this);
        // language buttons
        languageButton = (Button) findViewById(R.id.languageButton);
        languageButton.setText(WordInfo.WordLookup.findByWord(AppGlobal.getInstance().databaseHelper.items, state.language).text);
        // The tags match ControlListener.BTN_LANGUAGE and BTN_RESET; onClick dispatches on them.
        languageButton.setTag(1);
        languageButton.setOnClickListener(controlListener);

        // Found as removeAdsBtn, but tag 2 makes a click open the reset-progress confirmation.
        Button removeButton = (Button) findViewById(R.id.removeAdsBtn);
        removeButton.setTag(2);
        removeButton.setOnClickListener(controlListener);

        ConsentInformation ci = ConsentInformation.getInstance(this);

        // The consent button is made visible and wired only for users whose location is in the EEA
        // or unknown and who have neither purchased anything nor removed ads; otherwise its layout
        // visibility is left unchanged.
        if (ci.isRequestLocationInEeaOrUnknown()
                && !AppGlobal.getInstance().preferences.hasPurchasedAny()
                && !AppGlobal.getInstance().preferences.isUserAdRemoved()) {
            Button consentButton = (Button) findViewById(R.id.btnSettingsConsent);
            consentButton.setVisibility(View.VISIBLE);
            consentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ConsentDialog.show(SettingsActivity.this);
                }
            });
        }

        // love/dislike list buttons
        findViewById(R.id.loveBtn).setOnClickListener(rateListener);
        findViewById(R.id.likeBtn).setOnClickListener(rateListener);
        findViewById(R.id.dislikeBtn).setOnClickListener(rateListener);
        bindDifficultyRows();

        SwitchCompat notifSwitch = (SwitchCompat) findViewById(R.id.notifSwitch);
        SwitchCompat prnnSwitch = (SwitchCompat) findViewById(R.id.phoneticSwitch);
        SwitchCompat soundSwitch = (SwitchCompat) findViewById(R.id.soundSwitch);

        bindSwitch(notifSwitch, ControlListener.CHECK_NOTIFS, state.notificationsEnabled);
        bindSwitch(soundSwitch, ControlListener.CHECK_SOUND, state.soundEnabled);
        bindSwitch(prnnSwitch, ControlListener.CHECK_PHONEMES, state.usePhonemes);
    }

    /**
     * The love, like and dislike buttons open the rating dialog, the like dialog and the feedback
     * question; their answers are handled as on the main screen.
     */
    private final View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.loveBtn)
                RdDialogFragment.show(SettingsActivity.this);
            else if (v.getId() == R.id.likeBtn)
                LikeDialogFragment.show(SettingsActivity.this);
            else
                TdDialogFragment.show(SettingsActivity.this);
        }
    };

    @Override
    public final void onChoice(boolean yes, String tag) {
        MainActivity.answerLike(this, yes);
    }

    @Override
    public final void onResult(int result, String location) {
        MainActivity.answerRating(this, location);
    }

    @Override
    public final void onYes(String location) {
        FeedbackDialogFragment.show(this);
    }

    @Override
    public final void onNo(String location) {
    }

    /**
     * One row per level, the current difficulty checked. An open level is taken at once, as the
     * unlock dialog's "keep playing" answer; a locked one shows the unlock dialog with the progress
     * at the level below, whose store answer opens the Store while the difficulty stays.
     */
    private void bindDifficultyRows() {
        final int[] rowIds = {R.id.difficultyLevel1, R.id.difficultyLevel2, R.id.difficultyLevel3};
        final int[] icons = {R.drawable.ic_level_beginner, R.drawable.ic_level_intermediate, R.drawable.ic_level_advanced};
        for (int i = 0; i < rowIds.length; i++) {
            final int level = i + 1;
            final int icon = icons[i];
            CheckedTextView row = (CheckedTextView) findViewById(rowIds[i]);
            row.setChecked(level == state.difficulty);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    LevelStats levelStats = AppGlobal.getInstance().levelStats;
                    if (levelStats.getUnlockedLevels().contains(level)) {
                        // Phase two plays the highest selected level whose media are ready, so
                        // the chosen level is selected and the ones above it are not.
                        if (level == 1)
                            state.settings.setBeginnerLevelSelected(true);
                        if (level <= 2)
                            state.settings.setIntermediateLevelSelected(level == 2);
                        state.settings.setAdvancedLevelSelected(level == 3);
                        onResult(UnlockDialogFragment.UnlockResult.RESULT_TWO, level);
                        bindDifficultyRows();
                    } else if (resumed) {
                        UnlockDialogFragment.show(SettingsActivity.this, levelStats.getLevelProgress(level - 1),
                                GameConstants.LEVEL_COUNT, icon, state.difficulty, UnlockDialogFragment.UnlockDialogType.TYPE_ONE);
                    }
                }
            });
        }
    }

    /**
     * The checked state is set before the listener is attached, so restoring a switch does not
     * trigger a preference write or notification change.
     */
    private void bindSwitch(SwitchCompat ctrl, int tag, boolean checked) {
        ctrl.setChecked(checked);
        ctrl.setTag(tag);
        ctrl.setOnCheckedChangeListener(controlListener);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() == null)
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Holds the values shown on screen plus the two sticky change flags; the settings reference
     * always points to the shared preferences, never the bundle.
     */
    static final class SettingsState {
        UserPreferences settings;

        int difficulty;
        boolean soundEnabled;
        String language;
        boolean notificationsEnabled;
        boolean previousDifficulty;
        boolean usePhonemes;
        boolean difficultyChanged;
        boolean languageChanged;

        private SettingsState(Bundle bundle) {
            settings = AppGlobal.getInstance().preferences;

            if (bundle != null) {
                // When keys are missing from a restored bundle, difficulty falls back to 1, sound
                // to on, and the remaining booleans to false.
                difficulty = bundle.getInt("selDiff", 1);
                soundEnabled = bundle.getBoolean("selSound", true);
                language = bundle.getString("selLang");
                notificationsEnabled = bundle.getBoolean("notif");
                previousDifficulty = bundle.getBoolean("prevDiff");
                usePhonemes = bundle.getBoolean("usePhonemes");
                difficultyChanged = bundle.getBoolean("diffChanged", false);
                languageChanged = bundle.getBoolean("langChanged", false);
            } else {
                difficulty = settings.getDifficulty();
                soundEnabled = settings.isSoundOn();
                language = settings.getLangCode();
                // The switch shows enabled when the user has not opted out, so the stored flag is
                // inverted here and again when written back.
                notificationsEnabled = !settings.isNotificationOptout();
                previousDifficulty = settings.isPrevDiff();
                usePhonemes = settings.isUsePhonemes();

                difficultyChanged = false;
                languageChanged = false;
            }
        }

        /**
         * Keys must match those read in the constructor, or a recreated screen loses the user's
         * unsaved display state and change flags.
         */
        private void saveState(Bundle savedInstance) {
            savedInstance.putInt("selDiff", difficulty);
            savedInstance.putBoolean("selSound", soundEnabled);
            savedInstance.putString("selLang", language);
            savedInstance.putBoolean("notif", notificationsEnabled);
            savedInstance.putBoolean("prevDiff", previousDifficulty);
            savedInstance.putBoolean("usePhonemes", usePhonemes);
            savedInstance.putBoolean("diffChanged", difficultyChanged);
            savedInstance.putBoolean("langChanged", languageChanged);
        }
    }

    static final class ControlListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        static final int BTN_LANGUAGE = 1;
        static final int BTN_RESET = 2;

        static final int CHECK_NOTIFS = 3841;
        static final int CHECK_PHONEMES = 3843;
        static final int CHECK_SOUND = 3844;

        /**
         * A weak reference, so the listener held by views cannot keep a destroyed activity alive;
         * every callback returns early once it is empty.
         */
        WeakReference<SettingsActivity> activity;

        private ControlListener(SettingsActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View v) {
            if (null == activity.get())
                return;

            SettingsActivity act = activity.get();
            // Only tags 1 and 2 are handled; any other tag does nothing.
            int id = (int) v.getTag();
            switch (id) {
                case BTN_LANGUAGE:
                    // The request is recorded first; if the activity is not resumed,
                    // onResumeFragments shows the dialog later and clears the flag.
                    act.showLanguageFragment = true;
                    if (act.resumed) {
                        LanguageDialogFragment.show(act, act.activeLanguageCode, false);
                        act.showLanguageFragment = false;
                    }
                    break;
                case BTN_RESET:
                    // Unlike the language request, a reset click while not resumed is simply
                    // dropped, not deferred.
                    if (act.resumed) {
                        MaterialDialogFragment.newInstance(act, MaterialDialogFragment.Mode.first, act.getString(R.string.reset_progress), act.getString(R.string.reset_progress_description), 15)
                                .setNegative(act.getString(R.string.cancel), 0);
                    }
                    break;
            }
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (null == activity.get())
                return;

            SettingsActivity act = activity.get();
            // Guards against a toggle on a switch whose tag has not been set yet.
            if (buttonView.getTag() == null) {
                return;
            }

            int id = (int) buttonView.getTag();
            switch (id) {
                case CHECK_NOTIFS:
                    act.state.notificationsEnabled = isChecked;
                    // Stored as an opt-out, so checking the switch writes false.
                    act.state.settings.setNotificationOptout(!act.state.notificationsEnabled);
                    Notifications notifs = AppGlobal.getInstance().notifications;
                    // Turning the switch on schedules the next notification; turning it off
                    // cancels the pending alarm.
                    if (act.state.notificationsEnabled) {
                        // The count starts over, or a switch turned on after the last (fourteenth)
                        // notification would opt out again at once.
                        notifs.resetCount();
                        notifs.scheduleNext();
                    } else
                        notifs.cancelAlarm();
                    break;
                case CHECK_PHONEMES:
                    act.state.usePhonemes = isChecked;
                    UserPreferences settings = act.state.settings;
                    // Updates both the in-memory field and the stored key; apply writes to disk
                    // asynchronously.
                    settings.usePhonemes = act.state.usePhonemes;
                    SharedPreferences.Editor editor = settings.sharedPreferences.edit();
                    editor.putBoolean("usePhonemes", settings.usePhonemes);
                    editor.apply();
                    break;
                case CHECK_SOUND:
                    act.state.soundEnabled = isChecked;
                    // Sound is persisted through the preferences setter, unlike the phoneme flag.
                    act.state.settings.setSoundOn(act.state.soundEnabled);
                    break;
            }
        }
    }
}
