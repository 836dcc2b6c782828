/*
 * Base for quiz sessions built on a WordListLoader. It starts loading and reports the outcome once
 * to a pager callback. It also keeps lists of the word ids answered right and wrong. recordAnswer
 * updates the pager state, word states and daily counters on each answer. updateStats turns the
 * page state and those lists into scores and per-level word difficulty. pickWeight supplies the
 * weights subclasses use to order words.
 */
package unnamed;

import com.norvotix.base.ui.components.UserViewPager;

import java.util.ArrayList;
import java.util.Random;

public abstract class LearningSession implements WordListLoader.StatusListener
{
    public final WordListLoader dataSet;
    public boolean loaded = false;
    final BasePagerController<? extends LearningSession> dataSource;
    private BasePagerController.LoadCallback callback;
    int level;
    /**
     * Word ids answered correctly and wrongly since the last reload; repeats are kept.
     */
    private ArrayList<Integer> correctIds;
    private ArrayList<Integer> wrongIds;

    public LearningSession( BasePagerController<? extends LearningSession> dataSource, WordListLoader dataSet )
    {
        this.dataSet = dataSet;
        this.dataSource = dataSource;
        callback = null;
        level = -1;
        correctIds = new ArrayList<>();
        wrongIds = new ArrayList<>();
    }

    /**
     * Registers as listener before loading; onComplete removes it, so each call is answered once.
     */
    public final void load( BasePagerController.LoadCallback loadCallback )
    {
        loaded = false;
        callback = loadCallback;
        dataSet.addListener( this );
        dataSet.load();
    }

    /**
     * Reports no pages until onComplete has succeeded.
     */
    public int getCount()
    {
        if ( loaded )
        {
            return dataSet.words.size();
        }
        return 0;
    }

    /**
     * Clears the answer lists and re-runs the loader's finish step on the words already loaded,
     * without loading again.
     */
    public void reload()
    {
        correctIds.clear();
        wrongIds.clear();
        dataSet.createRandom( true );
        dataSet.onFinished();
    }

    public void onResult( BaseGameFragment sourceFragment )
    {

    }

    public void setLevel( UserViewPager holder, int groupLevel )
    {
        level = groupLevel;
    }

    @Override
    public final void onProgressChanged( int percent )
    {
        if ( callback != null )
        {
            percent = Math.min( percent, 100 );
        }
    }

    /**
     * Success marks the session loaded and notifies the callback; a failure with no callback is
     * raised as a RuntimeException. The callback is dropped afterwards so a later completion
     * cannot call it again.
     */
    @Override
    public void onComplete( boolean result )
    {
        dataSet.removeListener( this );
        if ( result )
        {
            loaded = true;
            if ( callback != null )
            {
                callback.onLoaded();
            }
        }
        else
        {
            if ( callback == null )
            {
                throw new RuntimeException( dataSet.loadError );
            }
            callback.onLoadFailed( dataSet.loadError );
        }
        callback = null;
    }

    void updateStats( BasePagerController.PageState state )
    {
        final int levelStats = AppGlobal.getInstance().levelStats.getScoreForLevel( dataSet.getListType(), dataSet
                .options.parentId, AppGlobal.getInstance().preferences.getDifficulty() );

        // pageOffsets holds a wrong-answer count per word id, so this counts words missed at least
        // once.
        int gameQuestions = state.getPageCount();
        int solvedQuestions = 0;
        for ( int i = 0; i < state.pageOffsets.size(); i++ )
        {
            if ( state.pageOffsets.valueAt( i ) > 0 )
            {
                solvedQuestions++;
            }
        }
        // Example: 10 pages with 2 such words gives 1000 * 8 / 10 = 800; the result never falls
        // below 100.
        int diffStats = Math.max( 100, ( int ) ( 1000 * ( Math.abs( gameQuestions - solvedQuestions ) / ( double )
                state.getPageCount() ) ) );

        state.bestScore = levelStats;
        // Vocabulary lists always score 1000.
        state.score = ( dataSet.getListType() ==
                        GameConstants.GameType.GAMETYPE_VOCABULARY ) ? 1000 : diffStats;

        // Each selected level gets its own difficulty score and word-state update.
        if ( AppGlobal.getInstance().preferences.isBeginnerLevelSelected() )
        {
            dataSet.updateWordState( computeDifficulty( 1 ), 1 );
        }
        if ( AppGlobal.getInstance().preferences.isIntermediateLevelSelected() )
        {
            dataSet.updateWordState( computeDifficulty( 2 ), 2 );
        }
        if ( AppGlobal.getInstance().preferences.isAdvancedLevelSelected() )
        {
            dataSet.updateWordState( computeDifficulty( 3 ), 3 );
        }
    }

    /**
     * Returns 1000 when answers were recorded and none were wrong. Otherwise it compares media
     * counts for the wrong ids against all answered ids: 3 of 10 gives 1000 * 7 / 10 = 700, with a
     * floor of 100.
     */
    private int computeDifficulty( int forType )
    {
        if ( correctIds.size() > 0 && wrongIds.size() == 0 )
        {
            return 1000;
        }
        WordDatabase database = WordDatabase.getInstance( null );
        database.acquire();
        int count1;
        int count2;
        try
        {
        count1 = database.countMediaIds( wrongIds, forType );
        ArrayList<Integer> temp = new ArrayList<>();
        temp.addAll( wrongIds );
        temp.addAll( correctIds );
        count2 = database.countMediaIds( temp, forType );
        }
        finally
        {
            // Released in finally so an exception while counting does not leave the database held.
            database.release();
        }
        int score = Math.max( 100, ( int ) ( Math.abs( ( ( count2 - count1 ) / ( double ) count2 ) * 1000 ) ) );
        return score;
    }

    public final void recordAnswer( int wordId, boolean correct )
    {
        if ( correct )
        {
            correctIds.add( wordId );
        }
        else
        {
            wrongIds.add( wordId );
        }

        // A correct answer counts toward lastIndex and daily right answers only when the word has
        // no wrong answer recorded on this page state.
        BasePagerController.PageState state = dataSource.state;
        // Vocabulary games update word state but not daily statistics.
        boolean updateStats = dataSource.getGameType() !=
                GameConstants.GameType.GAMETYPE_VOCABULARY;
        if ( correct )
        {
            if ( state.pageOffsets.get( wordId ) <= 0 )
            {
                state.lastIndex++;
                dataSet.setWordState( wordId, WordStat
                        .AnswerState.WSL_CORRECT );
                if ( updateStats )
                {
                    final StatisticsManager.DailyProgress dailyStats = AppGlobal.getInstance
							().statisticsManager.dailyStats;
                    ++dailyStats.rightAnswers;
                    dailyStats.saveRightAnswers();
                }
            }
        }
        else
        {
            state.pageOffsets.put( wordId, state.pageOffsets.get( wordId ) + 1 );
            state.firstIndex++;
            dataSet.setWordState( wordId, WordStat.AnswerState.WSL_WRONG );
            if ( updateStats )
            {
                final StatisticsManager.DailyProgress dailyStats = AppGlobal.getInstance
						().statisticsManager.dailyStats;
                ++dailyStats.wrongAnswers;
                dailyStats.saveWrongAnswers();
            }
        }
    }

    /**
     * Weights for the weighted shuffle: correct or legacy 1, unanswered 1000, wrong a random 1 to
     * 100, any other state 0.
     */
    static int pickWeight( WordStat.AnswerState state, Random r )
    {
        int weight;
        switch ( state )
        {
            case WSL_CORRECT:
            case WSL_LEGACY:
                weight = 1;
                break;
            case WSL_NONE:
                weight = 1000;
                break;
            case WSL_WRONG:
                weight = 1 + r.nextInt( 100 );
                break;
            default:
                weight = 0;
                break;
        }
        return weight;
    }
}
