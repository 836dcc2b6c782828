/*
 * Runs a multiple-choice quiz. Each page shows a word's pronunciation and picture, and the player
 * picks the matching text from several buttons. When loading finishes, the nested loader orders
 * word indices with a weighted shuffle that favours unseen and missed words. It also draws one
 * seed per page, so rebinding a page reproduces the same choices. bindView fills a QuizFragment,
 * tags the correct button and keeps the fragment under the question word id until onImageLoaded
 * delivers its bitmap. onAnswerClicked records results through the base session and keeps per-page
 * answer states, so wrong picks stay marked when a page is rebound; reload clears both maps before
 * reshuffling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ChooseWordSession extends LearningSession implements WordListLoader.BitmapListener
{
    /**
     * Same object as the inherited dataSet, kept with its concrete type so buildChoices, wordAt
     * and order can be reached without casting.
     */
    private final ChooseWordDataSet chooseData;
    /**
     * Fragments waiting for a picture, keyed by question word id; weak references so a discarded
     * page is not held alive by a pending image.
     */
    private final SparseArray<WeakReference<QuizFragment>> pendingViews = new SparseArray<>();
    /**
     * Per page position, maps each clicked answer's word id to whether that pick was correct.
     */
    private final SparseArray<SparseBooleanArray> answerStates = new SparseArray<>();


    public ChooseWordSession( BasePagerController<ChooseWordSession> dataSource, Context context, int parentId,
                              Options storageType, int seed )
    {
        super( dataSource, new ChooseWordDataSet( new WordListLoader.LoaderOptions.Builder( context )
                .setWispManager( storageType )
                .setParent( parentId, false )
                .enableSound()
                .enableWordStats()
				.enableImages( WordListLoader.ListMode.LIST_SINGLE, dataSource.pageWidth, dataSource.pageHeight )
                .setSeed( seed )
                .options ) );
        chooseData = ( ChooseWordDataSet ) super.dataSet;
    }

    /**
     * Returns the delay for a page: 1250 by default, or the correct word's sound duration when
     * timed mode is on and that duration is positive. Any exception, such as when no button
     * carries a true tag, leaves the default.
     */
    public int getTimeout( QuizFragment item )
    {
        int timeout = 1250;
        try
        {
            Integer correctId = null;
            // The correct button is the first one whose tag marks it correct.
            for ( Button button : item.answerButtons )
            {
                if ( ( Boolean ) button.getTag() )
                {
                    correctId = button.getId();
                    break;
                }
            }
            if ( dataSet != null )
            {
                final int wordId = correctId;
                if ( wordId > 0 )
                {
                    int local = dataSet.getSoundDuration( wordId );
                    if ( AppGlobal.getInstance().preferences.isTimedMode() )
                    {
                        if ( local > 0 )
                        {
                            timeout = local;
                        }
                    }
                }
            }
        }
        catch ( Exception e )
        {
        }
        return timeout;
    }

    public void bindView( QuizFragment item )
    {
        // Recomputes the question and answer indices from the page position; buildChoices is
        // seeded per page, so a page always gets the same buttons in the same order.
        Pair<Integer, List<Integer>> choice = chooseData.buildChoices( item.fragmentPosition, item.answerButtons.size() );
        WordGroup question = chooseData.wordAt( choice.first );
        item.title.setText( question.pronunciation );
        // Registered before images are requested so onImageLoaded can find this fragment by the
        // question id.
        pendingViews.put( question.id, new WeakReference<>( item ) );

        chooseData.loadImagesAround( question.id, chooseData.order, this );
        // Only as many buttons as there are answers are filled; with fewer answers than buttons
        // the extra buttons keep their earlier text, id and tag.
        for ( int i = 0; i < Math.min( item.answerButtons.size(), choice.second.size() ); i++ )
        {
            Button button = item.answerButtons.get( i );
            WordGroup answer = chooseData.wordAt( choice.second.get( i ) );
            button.setText( answer.text );
            // The button id is the word id, which getTimeout and onAnswerClicked read back.
            button.setId( answer.id );
            // A different word with identical text also counts as correct, so a duplicate spelling
            // is not marked wrong.
            if ( question.id == answer.id || question.text.equals( answer.text ) )
            {
                button.setTag( true );
            }
            else
            {
                button.setTag( false );
            }
            int index = item.fragmentPosition;
            int wordId = answer.id;
            Boolean state = null;
            if ( answerStates.get( index ) != null )
            {
                if ( answerStates.get( index ).indexOfKey( wordId ) >= 0 )
                {
                    state = answerStates.get( index ).get( wordId );
                }
            }
            // Only wrong picks are restored on rebind; a stored correct state is not reapplied.
            if ( ( state != null ) && !state )
            {
                QuizFragment.setButtonState( button, state );
            }
        }
    }

    /**
     * Records the answer and returns whether it was correct. A wrong pick is charged to the word
     * of the button tagged correct, so the stats mark the question word as wrong; the page's state
     * map still stores the clicked button's id so bindView can re-mark that button.
     */
    public boolean onAnswerClicked( QuizFragment item, Button clicked )
    {
        int wordId = clicked.getId();
        boolean correct = ( Boolean ) clicked.getTag();
        if ( !correct )
        {
            for ( Button button : item.answerButtons )
            {
                Boolean tag = ( Boolean ) button.getTag();
                if ( ( tag != null ) && tag )
                {
                    wordId = button.getId();
                    break;
                }
            }
        }
        recordAnswer( wordId, correct );
        int index = item.fragmentPosition;
        wordId = clicked.getId();
        if ( answerStates.get( index ) == null )
        {
            // Created on the first answer given on this page.
            answerStates.append( index, new SparseBooleanArray() );
        }
        answerStates.get( index ).put( wordId, correct );
        return correct;
    }

    public void onCorrectAnswer( QuizFragment item )
    {
        Pair<Integer, List<Integer>> choice = chooseData.buildChoices( item.fragmentPosition, item.answerButtons.size() );
        WordGroup question = chooseData.wordAt( choice.first );
        // Rebuilds the same choices only to find the question word, then plays its sound.
        chooseData.maybePlaySound( question.id, false, false );
    }

    @Override
    public void onImageLoaded( int itemIndex, final Bitmap bitmap )
    {
        WeakReference<QuizFragment> ref = pendingViews.get( itemIndex );
        if ( ref != null )
        {
            if ( ref.get() != null )
            {
                ref.get().icon.setImageBitmap( bitmap );
            }
            pendingViews.delete( itemIndex );
        }
    }

    @Override
    public void reload()
    {
        // Both maps refer to positions and ids of the old order, so they are cleared before the
        // base class reshuffles.
        pendingViews.clear();
        answerStates.clear();
        super.reload();
    }

    public static final class ChooseWordDataSet extends WordListLoader
    {
        static final GameConstants.GameType GAME_TYPE =
                GameConstants.GameType.GAMETYPE_CHOOSE_WORD;

        /**
         * order.get(position) gives the word index shown at that page position.
         */
        List<Integer> order = null;
        /**
         * One seed per position, read by buildChoices.
         */
        private List<Integer> randomKeys = null;

        /**
         * Selection weight per word index, from pickWeight or restored through loadIndexes.
         */
        private List<Integer> levelOrder = null;
        private Random random = null;

        public ChooseWordDataSet( LoaderOptions options )
        {
            super( options );
        }

        @Override
        protected void onFinished()
        {
            random = createRandom( false );
            final int size = words.size();
            order = new ArrayList<>( size );
            randomKeys = new ArrayList<>( size );

            for ( int i = 0; i < size; i++ )
            {
                order.add( i );
                int rk = random.nextInt();
                randomKeys.add( rk );
            }

            // Restored weights are kept only if their count matches the current word count;
            // otherwise they are rebuilt from each word's answer state.
            if ( levelOrder == null || levelOrder.size() != size )
            {
                levelOrder = new ArrayList<>( size );
                for ( int i = 0; i < size; i++ )
                {
                    WordStat.AnswerState state = getWordState( words.get( i ).id );
                    levelOrder.add( LearningSession.pickWeight( state, random ) );
                }
            }

            // Example weights: a never-answered word gets 1000, a missed one 1 to 100 and a
            // correctly answered one 1, so unseen words tend to land early.
            LayoutUtils.weightedShuffle( order, levelOrder, random );

            // currentIndex is looked up as a word id; if found, that word is swapped into position
            // 0 so the quiz starts with it.
            if ( currentIndex != -1 )
            {
                int idx = words.indexOf( WordGroup.WordGroupUtils.findById( words, currentIndex ) );
                if ( idx >= 0 )
                {
                    int idx2 = order.indexOf( idx );
                    if ( idx2 >= 0 && order.size()>0 )
                    {
                        int pos = order.get( 0 );
                        order.set( 0, idx );
                        order.set( idx2, pos );
                    }
                }
            }
        }

        /**
         * Returns the question's word index and a shuffled list of answer word indices for a page.
         * Distractors are words whose text differs from the question; if at most one exists, up to
         * choiceCount other words are added regardless of text. Example: 10 distinct words and
         * choiceCount 4 give 9 alternatives, of which the first 3 after shuffling join the
         * question, and the four are shuffled again.
         */
        public Pair<Integer, List<Integer>> buildChoices( int questionIndex, int choiceCount )
        {
            // Seeding from the page's stored key makes the result repeat for a page until
            // onFinished draws new keys.
            final Random r = new Random( randomKeys.get( questionIndex ) );
            List<Integer> alternatives = new ArrayList<>( words.size() );
            int id = order.get( questionIndex );
            final WordGroup question = words.get( id );
            for ( int i = 0; i < words.size(); i++ )
            {
                if ( i != id && !words.get( i ).text.equals( question.text ) )
                {
                    alternatives.add( i );
                }
            }
            if ( alternatives.size() <= 1 )
            {
                for ( int k = 0, i = 0; ( k < choiceCount ) && ( i < words.size() ); i++ )
                {
                    if ( i != id )
                    {
                        alternatives.add( i );
                        ++k;
                    }
                }
            }

            LayoutUtils.shuffle( alternatives, r );

            List<Integer> answers = new ArrayList<>( Math.min( choiceCount, alternatives.size() ) );
            answers.add( id );
            // With at most one alternative, the question index is added a second time in place of
            // a distractor.
            if ( alternatives.size() <= 1 )
            {
                answers.add( id );
            }
            else
            {
                int sublistSize = Math.min( choiceCount - 1, alternatives.size() );
                answers.addAll( alternatives.subList( 0, sublistSize ) );
            }

            LayoutUtils.shuffle( answers, r );

            return new Pair<>( id, answers );
        }

        /**
         * Returns the word at a page position, going through the shuffled order.
         */
        public WordGroup setSeed( final int index )
        {
            return words.get( order.get( index ) );
        }

        /**
         * Takes a raw word index, as returned by buildChoices, not a page position.
         */
        private WordGroup wordAt( final int wordIndex )
        {
            return words.get( wordIndex );
        }

        @Override
        public GameConstants.GameType getListType()
        {
            return GAME_TYPE;
        }

        @Override
        protected void loadIndexes( List<Integer> list )
        {
            // Stored for onFinished to reuse; getIndexes hands the same list back to the base
            // loader.
            levelOrder = list;

        }

        @Override
        protected List<Integer> getIndexes()
        {
            return levelOrder;
        }
    }
}
