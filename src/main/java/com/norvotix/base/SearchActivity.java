/*
 * Shows a searchable vocabulary list next to a category list and keeps the two in step. onCreate
 * builds the category adapter from the picture manager's groups. prepareWords then asks the shared
 * word list loader for data, which arrives in onLoaded, where the word adapter is built and the
 * progress view is swapped for the content. Every change to the search field goes through
 * filterWords, which filters both lists and also checks the whole text against a few fixed phrases
 * that open dialogs for deleting media files, deleting the database, resetting data or entering a
 * promo code. Dialog answers come back through hasEntry as numeric ids, and several of them finish
 * the activity with a result code; a search tutorial can take over the screen meanwhile.
 */
package com.norvotix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norvotix.base.ui.components.ClearableEditText;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.search.SearchCatLayoutManager;
import com.norvotix.base.ui.search.SearchCatRecyclerView;
import com.norvotix.base.ui.search.SearchWordsLayoutManager;
import com.norvotix.base.ui.search.SearchWordsPendingRunnable;
import com.norvotix.base.ui.search.SearchWordsRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.FavoriteCache;
import unnamed.GameConstants;
import unnamed.MaterialDialogFragment;
import unnamed.MediaCacheLoader;
import unnamed.PromoCodeFragment;
import unnamed.SearchCatAdapter;
import unnamed.SearchItemAnimator;
import unnamed.SoundEffectPlayer;
import unnamed.Source;
import unnamed.TutorialManager;
import unnamed.WordGroup;
import unnamed.WordDatabase;
import unnamed.WordInfo;
import unnamed.WordListAdapter;
import unnamed.WordListLoader2;
import unnamed.WordListNotifier;
import unnamed.WordPictureManager;

/**
 * Implements the callback interfaces of both recycler views, both adapters, the loader, the
 * tutorial, the sound player and the dialogs, so most of the work here runs inside callbacks
 * rather than from the activity's own calls.
 */
public class SearchActivity extends AppCompatActivity implements SearchCatRecyclerView.ScrollCallback, SearchWordsRecyclerView.ScrollCallback, FavoriteCache.UpdateListener, WordGroup.WordGroupListener, TutorialManager.TutorialListener, SoundEffectPlayer.SoundCallback, MaterialDialogFragment.MaterialResultHandler, PromoCodeFragment.PromoResultHandler, SearchCatAdapter.Listener, WordListAdapter.WordListListener {
    // Search phrases that trigger hidden maintenance actions
    private static Map<SearchAction, String> actionLabels = new HashMap<>(SearchAction.values().length);
    /**
     * hideKeyboard moves focus to this list and uses it for a window token, so it has to be set
     * before hideKeyboard runs.
     */
    private SearchCatRecyclerView catRecycler;
    private SearchCatAdapter catAdapter;
    /**
     * Null until onLoaded creates it, as are wordsLayoutManager and wordsAdapter.
     */
    private SearchWordsRecyclerView wordsRecycler;
    private SearchWordsLayoutManager wordsLayoutManager;
    private WordListAdapter wordsAdapter;
    /**
     * From prepareWords until onLoaded, contentView is invisible and progressView visible;
     * onLoaded swaps them.
     */
    private View contentView, progressView;
    /**
     * Created on the first sound that plays and released in onDestroy.
     */
    private SoundEffectPlayer audioPlayer;
    /**
     * Section groups whose ids are not alternate ids, as kept by prepareWords; onLoaded hands them
     * to WordListAdapter.
     */
    private List<WordGroup> words;
    private ClearableEditText searchField;
    /**
     * onStop drops pending work on this handler; the other posts in this class go through fresh
     * Handler instances.
     */
    private Handler handler;
    /**
     * levelIds holds the level manager's ids with 0 appended. availableTypes holds those of types
     * 1 to 3 whose media the cache reports ready, and stays empty when the cache has no result.
     * Both go to WordListAdapter.
     */
    private ArrayList<Integer> levelIds, availableTypes;
    /**
     * wasRestored and freshStart are set as opposites in onCreate. searchMode is true while the
     * search tutorial is active. dialogPending stops runAction from opening another maintenance
     * dialog while one is up. searchMode and dialogPending are saved across recreation.
     */
    private boolean wasRestored, searchMode, dialogPending, freshStart;
    /**
     * Last text applied by filterWords once the word adapter exists. It is saved so setupToolbar
     * can put it back in the field and onLoaded can reapply it.
     */
    private String query;

    static {
        // findAction compares the whole search text with these labels, ignoring case. Typing
        // "Delete Files" selects SA_DELETE_MEDIAFILES, while "delete file" or "delete files now"
        // match nothing.
        actionLabels.put(SearchAction.SA_DELETE_MEDIAFILES, "delete files");
        actionLabels.put(SearchAction.SA_DELETE_DATABASE, "delete database");
        actionLabels.put(SearchAction.SA_PROMO_CODE, "promo code");
        actionLabels.put(SearchAction.SA_RESET_DATA, "reset data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutUtils.applyLocale((Activity) this);
        setVolumeControlStream(3);
        setContentView(R.layout.activity_search);
        // Keys si2 to si4 must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.query = savedInstanceState.getString("si2");
            this.searchMode = savedInstanceState.getBoolean("si3", false);
            this.dialogPending = savedInstanceState.getBoolean("si4", false);
            this.wasRestored = true;
        } else {
            this.query = "";
            this.wasRestored = false;
            this.searchMode = false;
            this.dialogPending = false;
        }
        this.handler = new Handler();
        this.audioPlayer = null;
        // showKeyboard returns early unless this is true, so the keyboard can pop up only on a
        // first launch and not after recreation.
        this.freshStart = savedInstanceState == null;
        this.levelIds = AppGlobal.getInstance().levelStats.getUnlockedLevels();
        this.levelIds.add(0);
        this.availableTypes = new ArrayList<>();
        MediaCacheLoader.CacheResult cache = AppGlobal.getInstance().mediaCacheLoader.getResult();
        // Types 1, 2 and 3 are checked in turn; if only 1 and 3 are ready, availableTypes becomes
        // [1, 3].
        if (cache != null) for (int t = 1; t <= 3; ++t) if (cache.isLevelReady(t)) availableTypes.add(t);
        // setupToolbar assigns searchField and writes the restored query into it, which already
        // fires filterWords. wordsAdapter is still null at that point, so only a matching
        // maintenance phrase can have an effect.
        setupToolbar();
        contentView = findViewById(R.id.activity_search_content);
        progressView = findViewById(R.id.activity_search_progress);
        View searchToolbar = findViewById(R.id.activity_main_main_search);
        // When searchMode comes back from saved state, this toolbar view is made visible again.
        if (searchMode) searchToolbar.setVisibility(View.VISIBLE);
        // Without the picture manager there are no groups to list, so the activity finishes with
        // result 0. setTitle below still runs.
        if (AppGlobal.getInstance().dataStore.pictureManager == null) {
            setResult(0);
            finish();
        } else {
            WordPictureManager.PictureLoader imageLoader = AppGlobal.getInstance().dataStore.pictureManager.imageLoader;
            // section feeds both the category adapter and, through prepareWords, the word list;
            // deck goes only to the category adapter.
            ArrayList<WordGroup> deck = new ArrayList<>(imageLoader.getItems(0, 1, false));
            ArrayList<WordGroup> section = new ArrayList<>(imageLoader.getItems(0, 2, false));
            catRecycler = (SearchCatRecyclerView) findViewById(R.id.activity_search_content_categories_recycler);
            SearchCatLayoutManager catLayout = new SearchCatLayoutManager(this);
            // The last argument is true only on a first creation, never after a restore.
            catAdapter = new SearchCatAdapter(this, this, !wasRestored);
            RecyclerView.ItemAnimator anim = new SearchItemAnimator();
            anim.setAddDuration(700L);
            anim.setRemoveDuration(500L);
            catRecycler.setItemAnimator(anim);
            catRecycler.setLayoutManager(catLayout);
            catRecycler.setAdapter(catAdapter);
            catRecycler.setSCScrollListener(this);
            // Order groups by id
            Comparator comparator = new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    WordGroup word1 = (WordGroup) first;
                    WordGroup word2 = (WordGroup) second;
                    // Ascending by id: for ids 7 and 3 the result is 4, so 3 sorts first.
                    return word1.id - word2.id;
                }
            };
            Collections.sort(deck, comparator);
            Collections.sort(section, comparator);
            // The category adapter must hold its items before onScrollStateChanged maps visible
            // words to categories.
            catAdapter.setData(deck, section, true);
            // Starts the asynchronous word load and shows the progress view until onLoaded.
            prepareWords(section);
            catRecycler.requestFocus();
        }
        setTitle(getString(R.string.search_icon_hint));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.primaryTracker.trackStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.primaryTracker.trackStop();
        // Pending work on the handler field is dropped when the activity leaves the screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read back in onCreate.
        outState.putString("si2", query);
        outState.putBoolean("si3", this.searchMode);
        outState.putBoolean("si4", this.dialogPending);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // While the tutorial is active, back moves the tutorial forward instead of closing the
        // screen.
        if (searchMode) AppGlobal.getInstance().tutorialManager.advance();
        else {
            super.onBackPressed();
            LayoutUtils.applyBackTransition(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 16908332:
                // Leaves with result -1 and the back transition.
                setResult(-1);
                finish();
                LayoutUtils.applyBackTransition(this);
                break;
            case R.id.menu_activity_search_app_rate:
                // This item rebuilds the toolbar through setupToolbar and consumes the event.
                setupToolbar();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onImageBound(ISImageView imageView, int imageId) {
        // Binding goes through the shared picture manager, which puts the image with this id into
        // the given view.
        AppGlobal.getInstance().dataStore.pictureManager.imageLoader.setImageView(imageId, imageView);
    }

    @Override
    public final void onItemSelected(WordGroup word, boolean selected) {
        boolean scrollToWord = word != null && selected;
        if (scrollToWord) {
            // Scroll the selected word to top
            WordListAdapter adapter = wordsAdapter;
            // sectionIds is searched by value for the word id and its key is taken as the adapter
            // position. That position is then looked up in visibleIndices so rows hidden by the
            // filter are skipped. If the key is 12 and visibleIndices is [3, 12, 20], the scroll
            // target is 1.
            int position = adapter.sectionIds.indexOfValue(word.id);
            if (position >= 0) position = adapter.visibleIndices.indexOf(adapter.sectionIds.keyAt(position)); else position = -1;
            if (position >= 0) {
                adapter = wordsAdapter;
                // Every expanded row on screen is collapsed before the jump, so the scroll runs
                // with all visible rows collapsed.
                for (int child = 0; child < adapter.recyclerView.getChildCount(); ++child) {
                    if (adapter.recyclerView.getChildAt(child) != null) {
                        WordListAdapter.WordViewHolder holder = (WordListAdapter.WordViewHolder) adapter.recyclerView.getChildViewHolder(adapter.recyclerView.getChildAt(child));
                        if (holder != null) {
                            if (holder.item != null && holder.expanded)
                                holder.setExpanded(false, false);
                        }
                    }
                }
                // Offset 0 places the word's row at the top of the list.
                wordsLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
        // Runs whether or not a word was selected.
        hideKeyboard();
    }

    @Override
    public final void onItemActionClicked(WordGroup word, int categoryId) {
        // The game gets the word's type as section id and the given category. fwID is added only
        // for a real word id, because -1 means none.
        int sectionId = word.type;
        int wordId = word.id;
        GameConstants.GameType gType = GameConstants.GameType.GAMETYPE_VOCABULARY;
        // Only the stored query is cleared; the text in the search field stays as it is.
        this.query = "";
        Intent intent = new Intent(this, GameLSActivity.class);
        intent.putExtra("gType", gType.ordinal());
        intent.putExtra("scID", sectionId);
        intent.putExtra("cID", categoryId);
        if (wordId != -1) intent.putExtra("fwID", wordId);
        // Request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onItemToggled(WordGroup word) {
        // Favorite changes go to the app's favorite manager, with this activity passed as the
        // first argument.
        AppGlobal.getInstance().productRepository.updatePurchase(this, word);
    }

    @Override
    public final void onItemSelectionChanged(WordGroup word, boolean userInitiated) {
        // The word's sound plays when the change came from the user; otherwise it plays only when
        // sound is enabled in preferences.
        if (userInitiated || AppGlobal.getInstance().preferences.isSoundOn()) {
            Source source = AppGlobal.getInstance().resourceLoader.getSource(GameConstants.MediaType.SOUND);
            if (this.audioPlayer == null) this.audioPlayer = new SoundEffectPlayer();
            SoundEffectPlayer player = this.audioPlayer;
            int wordId = word.id;
            // Stop the sound that is still playing
            if (player.loadTask != null) {
                // Any exception from stopping the earlier task is ignored, so a new one can always
                // start.
                try {
                    player.loadTask.keepPlaying = false;
                    player.loadTask.cancel();
                } catch (Exception ignored) {
                }
            }
            // A new PlayTask is made for each selection, and only the latest one is kept in
            // playTask.
            player.loadTask = player.new LoadSoundTask(this, source);
            AudioManager audioManager = (AudioManager) this.getContext().getSystemService(AUDIO_SERVICE);
            // One request carrying the word id and the system audio manager.
            player.loadTask.execute(new SoundEffectPlayer.SoundHandle[]{player.new SoundHandle(wordId, audioManager)});
        }
    }

    @Override
    public final void onSectionClicked(int level) {
        int levelName;
        // Levels 1 to 3 map to their name strings; any other value leaves 0.
        switch (level) {
            case 1:
                levelName = R.string.v2_level1;
                break;
            case 2:
                levelName = R.string.v2_level2;
                break;
            case 3:
                levelName = R.string.v2_level3;
                break;
            default:
                levelName = 0;
        }
        String word = getString(levelName);
        Locale locale = LayoutUtils.getCurrentLocale();
        // Title and content are format strings filled with the level name in the current locale.
        // The dialog gets id 0, and its negative button carries 1, the id for which hasEntry opens
        // StoreActivity.
        MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, String.format(locale, getString(R.string.section_lock_title), word), String.format(locale, getString(R.string.section_lock_content), word), 0).setNegative(getResources().getString(R.string.button_no), 1);

    }

    @Override
    public final void onLoaded(List<WordGroup> loadedWords, SparseIntArray positions) {
        List<WordGroup> groups = words;
        wordsRecycler = (SearchWordsRecyclerView) findViewById(R.id.activity_search_content_words_recycler);
        wordsLayoutManager = new SearchWordsLayoutManager(this);
        // Built from the prepared section groups, the loaded words, and the level and type lists
        // from onCreate.
        WordListAdapter adapter = new WordListAdapter(this, this, groups, loadedWords, levelIds, availableTypes);
        wordsAdapter = adapter;
        wordsLayoutManager.setRecycleChildrenOnDetach(true);
        wordsLayoutManager.setAutoMeasureEnabled(false);
        // setHasFixedSize tells RecyclerView that adapter changes never alter its own size, so
        // item changes do not relayout the list itself.
        wordsRecycler.setHasFixedSize(true);
        wordsRecycler.setLayoutManager(wordsLayoutManager);
        wordsRecycler.setAdapter(adapter);
        wordsRecycler.setSWScrollListener(this);
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // A query restored from saved state is applied here, since filterWords left the lists
        // alone while wordsAdapter was null.
        if (query != null && !query.isEmpty()) filterWords(query);
        SearchWordsRecyclerView swr = wordsRecycler;
        // A scroll position that the recycler recorded before it had data is applied once and then
        // reset to -1.
        if (swr.pendingPosition >= 0) {
            swr.layoutManager.scrollToPositionWithOffset(swr.pendingPosition, 0);
            swr.pendingPosition = -1;
        }
        // Both runnables are posted, so they run after this callback returns, once the adapter and
        // the scroll are in place.
        new Handler().post(new SearchWordsPendingRunnable(wordsRecycler));
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                // Tag the search field and the first word for the search tutorial
                if (searchField != null)
                    searchField.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SEARCH_SEARCH);
                // Child index 1, the second attached row, is the one tagged as the tutorial's
                // item.
                final View singleWord = wordsRecycler.getChildAt(1);
                if (singleWord != null) {
                    singleWord.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SEARCH_ITEM);
                    // One-shot listener: the first click on that row clicks its expand button and
                    // then removes itself.
                    singleWord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            View exp = clicked.findViewById(R.id.cardLayoutWordList);
                            if (exp != null) exp.callOnClick();
                            singleWord.setOnClickListener(null);
                        }
                    });
                }
                // Both tags are marked visited before the tutorial is asked to show. While its
                // screen is active, content is disabled; otherwise the keyboard opens for the
                // search field, which showKeyboard allows only on a fresh start.
                AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_SEARCH, TutorialManager.ViewTag.VT_SEARCH_SEARCH);
                AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_SEARCH, TutorialManager.ViewTag.VT_SEARCH_ITEM);
                LayoutUtils.showWithDefaultDelay(SearchActivity.this, TutorialManager.Screen.AT_SEARCH, SearchActivity.this, !searchMode);
                if (AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_SEARCH))
                    LayoutUtils.setContentEnabled(SearchActivity.this, false);
                if (!AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_SEARCH))
                    showKeyboard(searchField);
            }
        });
    }

    @Override
    public final void onProgress3(int progress) {

    }

    @Override
    public final void onError(Exception error) {

    }

    @Override
    public final void onScrollStateChanged(int state) {
        // Only state 0 does any work: it records which rows are expanded and aligns the category
        // list with the first visible word.
        if (state == 0) {
            WordListAdapter adapter = wordsAdapter;
            // selectedIds is rebuilt from scratch from the rows currently attached and holds the
            // ids of the expanded ones.
            adapter.selectedIds.clear();
            for (int child = 0; child < adapter.recyclerView.getChildCount(); ++child) {
                if (adapter.recyclerView.getChildAt(child) != null) {
                    WordListAdapter.WordViewHolder holder = (WordListAdapter.WordViewHolder) adapter.recyclerView.getChildViewHolder(adapter.recyclerView.getChildAt(child));
                    if (holder != null) {
                        if (holder.item != null && holder.expanded)
                            adapter.selectedIds.add(holder.item.id);
                    }
                }
            }
            SearchCatRecyclerView categories = catRecycler;
            WordGroup firstVisible = wordsRecycler.getFirstVisibleWord();
            SearchCatAdapter categoryAdapter = categories.catAdapter;
            int targetPosition = -1;
            if (firstVisible != null) {
                // Find the category of the first visible word
                int categoryId = firstVisible.locked ? firstVisible.type : firstVisible.id;
                WordGroup category = null;
                int categoryIndex = 0;
                while (true) {
                    if (categoryIndex < categoryAdapter.items.size()) {
                        if (categoryId == categoryAdapter.items.get(categoryIndex).id) {
                            category = categoryAdapter.items.get(categoryIndex);
                            break;
                        }
                        ++categoryIndex;
                    } else {
                        categoryIndex = -1;
                        break;
                    }
                }
                if (category != null) {
                    // If the category's own row is not among the visible positions, its parent,
                    // the item whose id equals category.type, is used instead.
                    int position = categoryAdapter.visiblePositions.indexOf(categoryIndex);
                    if (position >= 0) targetPosition = position;
                    else {
                        // Fall back to the parent category
                        categoryIndex = -1;
                        for (int index = 0; index < categoryAdapter.items.size(); ++index) {
                            if (category.type == categoryAdapter.items.get(index).id) {
                                categoryIndex = index;
                                break;
                            }
                        }
                        if (categoryIndex >= 0) targetPosition = categoryAdapter.visiblePositions.indexOf(categoryIndex);
                    }
                }
            }
            // Nothing scrolls when neither the category nor its parent is visible.
            if (targetPosition >= 0) categories.smoothScrollToPosition(targetPosition);
            final int indiceL = targetPosition;
            if (targetPosition >= 0)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SearchCatAdapter expandAdapter = catAdapter;
                        int position = indiceL;
                        if (position >= 0) {
                            if (expandAdapter.headerPositions.indexOf(expandAdapter.visiblePositions.get(position)) >= 0)
                                expandAdapter.collapseExpanded();
                            else {
                                int expanded = expandAdapter.expandedPosition;
                                int target = indiceL;
                                if (expanded >= 0 && target >= 0 && expandAdapter.expandedPosition != target) {
                                    expandAdapter.collapseExpanded();
                                    expandAdapter.expandedPosition = indiceL;
                                    SearchCatAdapter.SearchCatViewHolder holder = expandAdapter.recyclerView.getHolderAtPosition(expandAdapter.expandedPosition);
                                    if (holder != null) {
                                        holder.setChecked(true);
                                        expandAdapter.notifyItemChanged(indiceL);
                                    }
                                }
                            }
                        }
                    }
                }, 150L);
        }
        // The keyboard is hidden on every scroll state change, not only on idle.
        this.hideKeyboard();
    }

    @Override
    public final void onScrollIdle() {
        this.hideKeyboard();
    }

    @Override
    public final Context getContext() {
        // Used as the context for the audio manager lookup in onItemSelectionChanged.
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            // Releases the player and clears it, so a later sound would create a new one.
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public final void hasEntry(final int dialogId) {
        // Cleared first, so a later phrase can open a dialog again, even for ids that match no
        // branch below, such as -1 or 0.
        this.dialogPending = false;
        // Posted, so that finishing or starting another activity happens after the dialog callback
        // has returned.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                Intent storeIntent;
                // Id 1 opens the store with request code 15. Id 2, used by every maintenance
                // result dialog, finishes with result 6. Ids 3, 4 and 7 run the confirmed
                // deletion. Ids 5 and 6, from promo results, finish with 13 and 14.
                if (dialogId == 1) {
                    storeIntent = new Intent(SearchActivity.this, StoreActivity.class);
                    storeIntent.putExtra("pSource", GameConstants.AdPlacement.DIALOG.ordinal());
                    SearchActivity.this.startActivityForResult(storeIntent, 15);
                } else if (dialogId == 2) {
                    SearchActivity.this.setResult(6);
                    SearchActivity.this.finish();
                    LayoutUtils.applyBackTransition(SearchActivity.this);
                } else if (dialogId == 3)
                    runDeleteAction(SearchAction.SA_DELETE_MEDIAFILES);
                else if (dialogId == 4)
                    runDeleteAction(SearchAction.SA_DELETE_DATABASE);
                else if (dialogId == 5) {
                    setResult(13);
                    finish();
                    LayoutUtils.applyBackTransition(SearchActivity.this);
                } else if (dialogId == 6) {
                    setResult(14);
                    finish();
                    LayoutUtils.applyBackTransition(SearchActivity.this);
                } else if (dialogId == 7) runDeleteAction(SearchAction.SA_RESET_DATA);

            }
        });
    }

    @Override
    public final void setActive(boolean active) {
        // The tutorial reports whether it is active; content input is re-enabled in either case.
        this.searchMode = active;
        LayoutUtils.setContentEnabled(this, true);
    }

    @Override
    public final void onFinished() {
        // Clearing searchMode makes back presses close the screen again. The keyboard opens only
        // if the search tutorial screen is no longer active.
        this.searchMode = false;
        LayoutUtils.setContentEnabled(this, true);
        if (!AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_SEARCH)) showKeyboard(searchField);
    }

    final void filterWords(String text) {
        // The phrase check runs before the adapter check, so maintenance dialogs can open while
        // words are still loading. query is stored only once the adapter exists.
        SearchAction action = findAction(text);
        if (action != null) runAction(action);
        if (wordsAdapter == null) return;
        query = text;
        // The word adapter filters first, and the category list is then narrowed to match the
        // adapter's filteredItems.
        wordsAdapter.filter(text);
        catAdapter.filterItems(wordsAdapter.filteredItems);
    }

    private void runAction(SearchAction action) {
        // While a maintenance dialog is pending, further matches are ignored.
        if (this.dialogPending) return;
        switch (action) {
            case SA_PROMO_CODE:
                // The promo fragment opens only when no fragment tagged MDFragment exists;
                // dialogPending is not set for it.
                if (!hasMdFragment()) PromoCodeFragment.show(this);
                break;
            case SA_RESET_DATA: {
                this.dialogPending = true;
                // The confirmation ids 7, 4 and 3 route back through hasEntry to runDeleteAction.
                // The negative buttons carry 0, which matches no branch there.
                MaterialDialogFragment resetDialog = MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_files_question_title), getString(R.string.delete_files_question_short), 7);
                resetDialog.setNegative(getString(R.string.button_cancel), 0);
                resetDialog.setPositive(getString(R.string.button_wipe));
                break;
            }
            case SA_DELETE_DATABASE: {
                this.dialogPending = true;
                MaterialDialogFragment databaseDialog = MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_database_question_title), getString(R.string.delete_database_question_short), 4);
                databaseDialog.setNegative(getString(R.string.button_cancel), 0);
                databaseDialog.setPositive(getString(R.string.button_wipe));
                break;
            }
            case SA_DELETE_MEDIAFILES: {
                this.dialogPending = true;
                MaterialDialogFragment filesDialog = MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_files_question_title), getString(R.string.delete_files_question_short), 3);
                filesDialog.setNegative(getString(R.string.button_cancel), 0);
                filesDialog.setPositive(getString(R.string.button_wipe));
                break;
            }
            default:
                break;
        }

    }

    private void runDeleteAction(SearchAction action) {
        switch (action) {
            case SA_PROMO_CODE:
                break;
            case SA_DELETE_MEDIAFILES: {
                // Stays true only if every existing cache file was deleted; files that are already
                // gone do not count as failures.
                boolean deleted = true;
                MediaCacheLoader.CacheResult cache = AppGlobal.getInstance().mediaCacheLoader.getResult();
                if (cache != null)
                    for (int index = 0; index < cache.allCount(); ++index) {
                        String path = cache.allPath(index);
                        File file = new File(path);
                        if (file.exists()) {
                            // After the first failure no more files are deleted
                            if (deleted) {
                                try {
                                    if (file.delete()) continue;
                                } catch (SecurityException e) {
                                    Log.e("SearchActivity", e.getMessage());
                                }
                            }
                            deleted = false;
                        }
                    }
                // Result dialog id 2 makes hasEntry finish with result 6. It is PRIMARY on success
                // and SECONDARY on failure.
                this.dialogPending = true;
                if (deleted) {
                    MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_files_success_title), getString(R.string.delete_files_success_content), 2);
                    break;
                }
                MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second, getString(R.string.delete_files_error_title), getString(R.string.delete_files_error_content), 2);
                break;
            }
            case SA_RESET_DATA: {
                this.dialogPending = true;
                // Null paths are skipped and failed file deletions are ignored, so the dialog
                // shown depends only on whether the database deletion succeeds.
                MediaCacheLoader.CacheResult cache = AppGlobal.getInstance().mediaCacheLoader.getResult();
                if (cache != null)
                    for (int index = 0; index < cache.allCount(); ++index) {
                        String path = cache.allPath(index);
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists())
                                try {
                                    file.delete();
                                } catch (Exception ignored) {
                                }
                        }
                    }
                if (WordDatabase.getInstance(getApplicationContext()).releaseAndCheck()) {
                    MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_files_success_title), getString(R.string.delete_files_success_content), 2);
                    break;
                }
                MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second, getString(R.string.delete_files_error_title), getString(R.string.delete_files_error_content), 2);
                break;
            }
            case SA_DELETE_DATABASE: {
                // Deletes only the database, leaving media files untouched.
                if (WordDatabase.getInstance(getApplicationContext()).releaseAndCheck()) {
                    MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, getString(R.string.delete_database_success_title), getString(R.string.delete_database_success_content), 2);
                    break;
                }
                MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second, getString(R.string.delete_database_error_title), getString(R.string.delete_database_error_content), 2);
                break;
            }
            default:
                break;
        }

    }

    private boolean hasMdFragment() {
        // A fragment tagged MDFragment counts as an open dialog.
        return getSupportFragmentManager().findFragmentByTag("MDFragment") != null;
    }

    private static SearchAction findAction(String text) {
        // Null or empty text never matches. Otherwise labels are checked in enum order, the first
        // match wins, and both sides are lower-cased with the default locale.
        if (text == null || text.isEmpty()) return null;
        for (SearchAction action : SearchAction.values())
            if (actionLabels.get(action).toLowerCase().equals(text.toLowerCase())) return action;
        return null;
    }

    @Override
    public final void onPromoResult(PromoCodeFragment.PromoResult result) {
        // An empty message means no dialog, which is what an unhandled result gives.
        String message = "";
        int dialogId = -1;
        switch (result) {
            case PCR_REMOVE_ADS:
                message = this.getResources().getString(R.string.promocode_ads_success);
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
                // Each success case hides the keyboard on a posted runnable, after the promo
                // fragment's callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        hideKeyboard();
                    }
                });
                // 6 leads hasEntry to finish with result 14 and 5 to finish with 13. Failure
                // messages keep -1, so their dialog's answer only clears dialogPending.
                dialogId = 6;
                break;
            case PCR_UNLOCK_LEVELS:
                message = this.getResources().getString(R.string.promocode_success_unlocked);
                // The code unlocks every level, as the premium plan does.
                AppGlobal.getInstance().preferences.setUpgraded(true);
                AppGlobal.getInstance().preferences.save();
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        hideKeyboard();
                    }
                });
                dialogId = 5;
                break;
            case PCR_UNLOCK_LEVELS_AND_REMOVE_ADS:
                message = this.getResources().getString(R.string.promocode_success_unlocked);
                AppGlobal.getInstance().preferences.setUserAdRemoved(true);
                AppGlobal.getInstance().preferences.setUpgraded(true);
                AppGlobal.getInstance().preferences.save();
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        hideKeyboard();
                    }
                });
                dialogId = 5;
                break;
            case PCR_ALREADY_USED:
                message = this.getResources().getString(R.string.promocode_already_used);
                break;
            case PCR_INVALID:
                message = this.getResources().getString(R.string.promocode_invalid);
                break;
            case PCR_NO_INTERNET:
                message = this.getString(R.string.promocode_no_internet);
                break;
            default:
                break;
        }
        if (!message.isEmpty())
            MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first, "", message, dialogId);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_search_toolbar);
        setSupportActionBar(toolbar);
        supportInvalidateOptionsMenu();
        // Without an action bar the method stops here, leaving the search field unwired.
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View container = toolbar.findViewById(R.id.activity_search_toolbar_container);
        // The search container is shown if it was gone.
        if (container.getVisibility() == View.GONE) container.setVisibility(View.VISIBLE);
        searchField = (ClearableEditText) container.findViewById(R.id.activity_search_toolbar_search);
        // Every text change filters at once, including setText calls from this class such as the
        // one at the end of this method and the one in onClear.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                filterWords(text.toString());
            }

            @Override
            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        searchField.setOnClearListener(new ClearableEditText.OnClearListener() {
            @Override
            public final void onClear() {
                // Setting empty text goes through the watcher, so clearing also resets the filter.
                searchField.setText("");
            }

            @Override
            public final void onCancel() {
                hideKeyboard();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done re-runs the filter on the current text and consumes the action; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    filterWords(searchField.getText().toString());
                    return true;
                }
                return false;
            }
        });
        List<WordInfo> wordInfos = AppGlobal.getInstance().databaseHelper.items;
        // The range hint is built from the word info for the user's language code and the one for
        // "uk".
        searchField.setRangeHint(WordInfo.WordLookup.findByWord(wordInfos, AppGlobal.getInstance().preferences.getLangCode()), WordInfo.WordLookup.findByWord(wordInfos, "uk"));
        // Restores the saved query. This fires the watcher, so filterWords runs here.
        searchField.setText(query);
    }

    private void prepareWords(List<WordGroup> groups) {
        words = new ArrayList<>();
        for (WordGroup group : groups) {
            // Alternate-id groups never reach the word list.
            if (!WordGroup.WordGroupUtils.isAlternateId(group.id)) words.add(group);
        }
        // Load the words; the result comes back through onLoaded
        WordListLoader2 loader = AppGlobal.getInstance().wordListLoader;
        List<WordGroup> filteredWords = words;
        // Held weakly, so the shared loader does not keep a destroyed activity reachable.
        loader.listener = new WeakReference<>(this);
        // A result the loader already holds is delivered on a posted runnable instead of loading
        // again; otherwise sorting and loading start from the kept groups.
        if (loader.words != null) {
            new Handler().post(new WordListNotifier(loader));
        } else {
            WordListLoader2.WordSorter.sortAndLoad(loader, filteredWords);
        }
        // Content stays hidden behind the progress view until onLoaded.
        contentView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        // Focus moves to catRecycler so the search field loses it. The token comes from the
        // focused view, or from catRecycler when nothing has focus.
        if (searchField != null) searchField.clearFocus();
        catRecycler.requestFocus();
        InputMethodManager imeMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        imeMan.hideSoftInputFromWindow((focused == null ? catRecycler : focused).getWindowToken(), 0);
    }

    private void showKeyboard(View view) {
        // Only a first launch opens the keyboard; after recreation this does nothing.
        if (!this.freshStart) return;
        view.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 1);
    }

    /**
     * findAction checks labels in this order. Every value needs an entry in actionLabels, because
     * findAction calls toLowerCase on the label it looks up.
     */
    public enum SearchAction {
        SA_DELETE_MEDIAFILES,
        SA_DELETE_DATABASE,
        SA_PROMO_CODE,
        SA_RESET_DATA
    }
}
