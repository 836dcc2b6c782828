/*
 * Loads the picture catalogue of groups, pictures and word entries and routes decoded bitmaps to
 * image views. PictureDataSet adds fixed default items. When loading completes, it splits the
 * entries by type into groups, pictures and words, adds a no-photo placeholder picture for each
 * group and sorts the lists. getItems serves these lists by list mode. PictureLoader wraps that
 * data set and requests normal and checked bitmaps for a view, delivering each bitmap once. When
 * loading completes, it rebuilds per-group membership and tier averages in the shared level
 * statistics, then updates achievements.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ImageView;

import com.norvotix.base.ui.components.ISImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WordPictureManager
{
	public enum ImageSizeLevel
	{
		IS_L1,
		IS_L2,
		IS_L3
	}

	public final PictureLoader imageLoader;

	/**
	 * The picture size is the larger of a column's share of the screen width
	 * and 70% of a quarter of the screen height.
	 */
	public WordPictureManager( Context context, Options storageType )
	{
		Point ss = LayoutUtils.getScreenSize( context );
		int visible = ImageStripFragment.getVisibleCount( context ) + 1;
		// Example: a 1080 by 1920 screen with 3 visible items gives max(1080 / 4, 480 * 0.7) =
		// max(270, 336) = 336.
		int desiredSize = Math.max( ss.x / visible, ( int ) ( ( ss.y / 4 ) * .7 ) );
        imageLoader = new PictureLoader( context, storageType, desiredSize, desiredSize );
	}

    public static final class PictureDataSet extends WordListLoader
    {
        /**
         * Group entries are type 0, word entries type -2, and pictures every other type except -1;
         * all three are built in onFinished.
         */
        private List<WordGroup> allItems = null;
        private List<WordGroup> pictureItems = null;
        private List<WordGroup> wordItems = null;

        /**
         * Maps each loaded picture id to its type, which getItems treats as the owning group id.
         */
        SparseIntArray levelById = null;

        public PictureDataSet( LoaderOptions options )
        {
            super( options );
        }

        @Override
        public void load()
        {
            // Loads entries by type from the configured parent; word stats are loaded only when
            // enabled in the options.
            registerTasks();
            final int parentId = options.parentId;
            new WordGroup.WordGroupUtils.LoadGroupTask(
                    this,
                    WordGroup.WordGroupUtils.LoadGroupTask.LoadMode.BY_TYPE ).execute( parentId, 0, -1 );
            if ( options.wordStatsEnabled )
            {
                ( ( WordStat.WordStatTasks ) null ).loadStats( this, options.parentId );
            }
        }

        @Override
        protected void onFinished()
        {
            allItems = new ArrayList<>();
            pictureItems = new ArrayList<>();
            wordItems = new ArrayList<>();
            levelById = new SparseIntArray();
            // Entries of type -1 go into none of the lists.
            for ( int i = 0; i < words.size(); i++ )
            {
                WordGroup word = words.get( i );
                if ( word.type == 0 )
                {
                    allItems.add( word );
                }
                else if ( word.type == -2 )
                {
                    wordItems.add( word );
                }
                else if ( word.type != -1 )
                {
                    pictureItems.add( word );
                    levelById.append( word.id, word.type );
                }
            }

            final String format = options.context.getString( R.string.noPhoto );
            // Each group whose id is neither an alternate id nor -1 gets a placeholder picture
            // with id 16926 plus the group id, the group as parent and text built from the noPhoto
            // format and the group's pronunciation; placeholders are not added to levelById.
            for ( int i = 0; i < allItems.size(); i++ )
            {
                WordGroup word = allItems.get( i );
                if ( !WordGroup.WordGroupUtils.isAlternateId( word.id ) )
                {
                    if ( word.id != -1 )
                    {
                        addItem( pictureItems, 16926 + word.id, word.id, String.format( format, word.pronunciation ) );
                    }
                }
            }
            // Orders by type, then by id.
            Comparator<WordGroup> c = new Comparator<WordGroup>()
            {
                @Override
                public int compare( WordGroup lhs, WordGroup rhs )
                {
                    if ( lhs.type == rhs.type )
                    {
                        return lhs.id - rhs.id;
                    }
                    else
                    {
                        return lhs.type - rhs.type;
                    }
                }
            };
            Collections.sort( allItems, c );
            Collections.sort( pictureItems, c );
            Collections.sort( wordItems, new Comparator<WordGroup>()
            {
                @Override
                public int compare( WordGroup lhs, WordGroup rhs )
                {
                    // Word entries are ordered by their slot in typeOrder, so every word id must
                    // be a valid index into that array.
                    return GameConstants.typeOrder[ lhs.id ] - GameConstants.typeOrder[ rhs.id ];
                }
            } );
        }

        /**
         * Adds straight to the loader's words list rather than to the split lists.
         */
        private void addDefaultItem( int id, int pid, int resid )
        {
            addItemFromResource( words, id, pid, resid );
        }

        private void addItemFromResource( List<WordGroup> list, int id, int pid, int resid )
        {
            String text = options.context.getString( resid );
            addItem( list, id, pid, text );
        }

        private static void addItem( List<WordGroup> list, int id, int pid, String text )
        {
            WordGroup item = new WordGroup( id, pid, text, text, 0, true, false );
            item.active = true;
            list.add( item );
        }

        /**
         * Mode 1 returns groups: all of them when shuffle is set, else only inactive ones. Mode 2
         * returns pictures: all for parent 0, else those whose type equals parentId and that are
         * inactive unless shuffle is set. Mode 3 returns the shared word list itself after setting
         * each entry's type to parentId, so the change persists. Any other mode returns null.
         */
        public List<WordGroup> getItems( final int parentId, final int listMode, boolean shuffle )
        {
            switch( listMode )
            {
                case 1:
                    if ( shuffle )
                    {
                        return new ArrayList<WordGroup>( allItems );
                    }
                    else
                    {
                        List<WordGroup> list = new ArrayList<>();
                        for ( WordGroup item : allItems )
                        {
                            if ( !item.active )
                            {
                                list.add( item );
                            }
                        }
                        return list;
                    }

                    case 2:
                        if ( parentId == 0 )
                        {
                            return new ArrayList<WordGroup>( pictureItems );
                        }
                        else
                        {
                            List<WordGroup> list = new ArrayList<>();
                            for ( WordGroup item : pictureItems )
                            {
                                if ( item.type == parentId && ( shuffle || !item.active ) )
                                {
                                    list.add( item );
                                }
                            }
                            return list;
                        }

                    case 3:
                        for ( WordGroup item : wordItems )
                        {
                            item.type = parentId;
                        }
                        return wordItems;

                    default:
                        return null;
            }
        }

        /**
         * Finds a picture by id with a linear scan, placeholders included; null before onFinished
         * or when no picture has that id.
         */
        public WordGroup setSeed( final int index )
        {
            if ( pictureItems == null )
            {
                return null;
            }
            for ( WordGroup t : pictureItems )
            {
                if ( t.id == index )
                {
                    return t;
                }
            }
            return null;
        }

        @Override
        public GameConstants.GameType getListType()
        {
            return GameConstants.GameType.GAMETYPE_INVALID;
        }

        @Override
        protected void prepare()
        {
            // Adds the fixed entries to words: one root with parent 0, four children under it, and
            // the no-photo entry with parent -1.
            addDefaultItem( 16901, 0, R.string.ob );
            addDefaultItem( 16902, 16901, R.string.ob1 );
            addDefaultItem( 16903, 16901, R.string.ob2 );
            addDefaultItem( 16904, 16901, R.string.ob3 );
            addDefaultItem( 16905, 16901, R.string.ob4 );
            addDefaultItem( 16926, -1, R.string.noPhoto );
        }

        @Override
        protected void loadIndexes( List<Integer> list )
        {

        }

        @Override
        protected List<Integer> getIndexes()
        {
            return null;
        }
    }

    /**
     * Session that owns a PictureDataSet and sends its bitmaps to views; it is built with no pager
     * controller.
     */
    public static final class PictureLoader extends LearningSession implements WordListLoader.BitmapListener
    {
        private final Context context;
        private final PictureDataSet dataSet2;
        /**
         * Views waiting for bitmaps, keyed by requested id; weak references so a released view is
         * not kept alive.
         */
        private final SparseArray<WeakReference<ImageView>> imageViews;
        private final SparseArray<WeakReference<ISImageView>> checkedImageViews;

        private boolean loaded2;

        /**
         * Builds options rooted at parent 0 with doubleImages set and images enabled in LIST_MULTI
         * mode at the given size.
         */
        private static WordListLoader.LoaderOptions createOptions( Context context, Options storageType, int imageWidth, int imageHeight )
        {
            WordListLoader.LoaderOptions.Builder builder = new WordListLoader.LoaderOptions.Builder( context )
                    .setWispManager( storageType )
                    .setParent( 0, false );
            builder.options.doubleImages = true;
            return builder
                    .enableImages( WordListLoader.ListMode.LIST_MULTI, imageWidth, imageHeight )
                    .options;
        }

        public PictureLoader( Context context, Options storageType, int imageWidth, int imageHeight )
        {
            super( null, new PictureDataSet( createOptions( context, storageType, imageWidth, imageHeight ) ) );
            this.context = context;
            this.dataSet2 = ( PictureDataSet ) super.dataSet;
            imageViews = new SparseArray<>();
            checkedImageViews = new SparseArray<>();
            loaded2 = false;
        }

        public List<WordGroup> getItems( int groupId, int listMode, boolean shuffle )
        {
            // Throws until the data set reports all data loaded.
            if ( !dataSet.allLoaded )
            {
                throw new IllegalStateException( "data not loaded" );
            }
            return dataSet2.getItems( groupId, listMode, shuffle );
        }

        /**
         * Ids at or above 16926, placeholders among them, all share the one no-photo image.
         * Example: id 16930 becomes 16926, and its checked variant is requested as 16926 + 17576 =
         * 34502.
         */
        public void setImageView( int id, ISImageView image )
        {
            if ( id >= 16926 )
            {
                id = 16926;
            }
            WeakReference<ISImageView> ref = new WeakReference<ISImageView>( image );
            // Registered before the request so a bitmap delivered during loadImagesAround still
            // finds its view.
            checkedImageViews.put( id, ref );
            dataSet2.loadImagesAround( id, null, this );
            // the checked variant of an image is requested under id + 17576
            checkedImageViews.put( id + 17576, ref );
            dataSet2.loadImagesAround( id + 17576, null, this );
        }

        public WordGroup computeDifficulty( final int questionId )
        {
            // Looks up a picture by id through the data set.
            return dataSet2.setSeed( questionId );
        }

        public int getLevelById( int id )
        {
            PictureDataSet data = dataSet2;
            // Returns the picture's type, or -1 for an unknown id or before onFinished.
            return data.levelById == null ? -1 : data.levelById.get( id, -1 );
        }

        @Override
        public void onComplete( boolean result )
        {
            // The base class sets the loaded flag and notifies the load callback first.
            super.onComplete( result );
            if ( !loaded2 )
            {
                loaded2 = true;
            }
            final LevelStats levelStats = AppGlobal.getInstance().levelStats;
            final WordPictureManager wpm = AppGlobal.getInstance().dataStore.pictureManager;
            // Reads through the application's picture manager, taking inactive groups (mode 1, no
            // shuffle) and, for each group, its inactive pictures (mode 2).
            List<WordGroup> groups = wpm.imageLoader.getItems( 0, 1, false );
            levelStats.groupAverages = new SparseArray<>( groups.size() );
            levelStats.levelGroup = new SparseIntArray();
            levelStats.groupMembers = new SparseArray<>( groups.size() );
            for ( WordGroup group : groups )
            {
                // One average per tier, filled in below.
                levelStats.groupAverages.append( group.id, new SparseArray<Double>( LevelStats.TIERS.length ) );
                List<WordGroup> subset = wpm.imageLoader.getItems( group.id, 2, false );
                List<Integer> ids = new ArrayList<>( subset.size() );
                levelStats.groupMembers.append( group.id, ids );
                for ( WordGroup subItem : subset )
                {
                    ids.add( subItem.id );
                    levelStats.levelGroup.append( subItem.id, group.id );
                }
                // Without stat values only membership is built; the averages stay empty.
                if ( levelStats.statValues == null )
                {
                    continue;
                }
                for ( int type : LevelStats.TIERS )
                {
                    double sum = 0;
                    for ( WordGroup subItem : subset )
                    {
                        if ( levelStats.statValues.get( subItem.id ) != null && levelStats.statValues.get( subItem.id ).get( type ) != null )
                        {
                            sum += levelStats.statValues.get( subItem.id ).get( type );
                        }
                    }
                    // Missing stats count as zero in the average; an empty subset averages to
                    // zero.
                    sum = subset.isEmpty() ? 0 : sum / ( double ) subset.size();
                    // Example: four members with values 2, 4, none and 6 average to 12 / 4 = 3.
                    levelStats.groupAverages.get( group.id ).put( type, sum );
                }
            }

            AchievementManager am = AppGlobal.getInstance().achievementManager;
            WordPictureManager pm = AppGlobal.getInstance().dataStore.pictureManager;
            // Achievements are updated only while the manager is not released.
            if ( am.released )
            {
                return;
            }
            am.gameData = pm;
            am.updateAchievements();
        }

        @Override
        public void onImageLoaded( int id, Bitmap bitmap )
        {
            // Ids at or above 17576 are the checked variants requested by setImageView.
            boolean check = id >= 17576;
            WeakReference<ISImageView> ref = checkedImageViews.get( id );
            // A live ISImageView registered for the id takes precedence; imageViews is consulted
            // only otherwise.
            if ( ( ref == null ) || ( ref.get() == null ) )
            {
                WeakReference<ImageView> ref2 = imageViews.get( id );
                if ( ( ref2 != null ) && ( ref2.get() != null ) )
                {
                    ref2.get().setImageBitmap( bitmap );
                }
            }
            else
            {
                if ( check )
                {
                    ref.get().setCheckedImageDrawable( new BitmapDrawable( context.getResources(), bitmap ) );
                }
                else
                {
                    ref.get().setNormalImageDrawable( new BitmapDrawable( context.getResources(), bitmap ) );
                }
            }
            // Both entries are removed after the first bitmap, so each registration is served
            // once.
            imageViews.remove( id );
            checkedImageViews.remove( id );
        }
    }
}
