/*
 * Single shared access point for reading words, games, languages and notification items from a
 * database opened through an AssetDatabaseOpener. getInstance builds the helper once from the
 * application context. Callers bracket use with acquire and release, which count holders and close
 * the helper when the count reaches zero. Every read goes through query, which pastes parameters
 * into the SQL text, and several word queries first resolve language codes to IDs with
 * queryFirstString. Rows become WordGroup or WordInfo objects, with blob text decoded by
 * bytesToString.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class WordDatabase
{
    /**
     * Fixed to "uk" by the constructor. It selects the WordsT, WT or GamesT side in the word and
     * game queries, with the preferred language on the other side.
     */
    private final String languageCode;

    /**
     * Number of acquire calls not yet matched by release; volatile, but only changed inside
     * synchronized methods.
     */
    private volatile int openCount;
    private AssetDatabaseOpener helper;
    private volatile boolean initialized = false;

    private WordDatabase()
    {
        initialized = false;
        languageCode = "uk";
    }

    /**
     * The instance is created when this holder class is first used, that is on the first
     * getInstance call.
     */
    static final class InstanceHolder
    {
        static final WordDatabase instance = new WordDatabase();
    }

    /**
     * Synchronized so concurrent first calls build the helper only once; later calls skip straight
     * to the return.
     */
    public static synchronized WordDatabase getInstance(final Context context)
    {     
        if (!InstanceHolder.instance.initialized)
        {      
            // A null context is rejected only on the first call; after that the argument is
            // ignored.
            if (context == null) throw new IllegalStateException("database initialization attempt with null context");
                  
            // The flag is set only after the helper is built, so if the constructor throws, later
            // calls repeat the setup.
            
            InstanceHolder.instance.openCount = 0;

            // The application context is kept instead of the caller's, so a short-lived Activity
            // is not held by the singleton.
            final Context applicationContext = context.getApplicationContext();
            
            try
            {
            	InstanceHolder.instance.helper = new AssetDatabaseOpener(applicationContext, "FELData.db");
            }
            catch (final SQLException exception)
            {
                throw exception;
            }

            InstanceHolder.instance.initialized = true;
        }

        return InstanceHolder.instance;
    }

    /**
     * Drops one holder first, so when this was the only one the helper is closed before
     * copyFromAssets runs; the returned boolean is whatever the helper reports.
     */
    public final boolean releaseAndCheck()
    {
        release();

        return helper.copyFromAssets();
    }

    public final List<WordGroup> getWordsByLevel(final int parentID, final boolean hidePhonemic, final String difficulty)
    {
        // -2 returns the game list instead of words, which is null when no games match.
        if (parentID == -2)
        {
            return getGames(parentID);
        }

        // Each language code is wrapped in single quotes before substitution so it becomes an SQL
        // string literal, while the looked-up IDs are pasted bare as numbers. difficulty is pasted
        // into IN (?) as is, so "1,2" yields IN (1,2).
        final Cursor cursor = query
        (
                "SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty IN (?)",

                new String[]
                {
                        queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                        {
                                "'" + languageCode + "'"
                        }),

                        queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                        {
                                "'" + getSystemLanguageCode() + "'"
                        }),

                        Integer.toString(parentID), difficulty
                }
        );

        List<WordGroup> result = new ArrayList<WordGroup>();

        if (cursor == null)
        {
            if (cursor != null) cursor.close();

            return result;
        }

        try
        {
        	if (cursor.getCount() == 0)
        	{            	
        		cursor.close(); 
        		
        		return result;
			}
        	else
        	{
                cursor.moveToFirst();

                do
                {
                    // readWord runs two extra queries per row to set the child flags, so cost
                    // grows with the row count.
                    result.add(readWord(cursor, hidePhonemic));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
    }
    
    public final int countMediaIds(final ArrayList<Integer> mediaIds, final int level)
	{       
	    // Builds a bare comma list: [4, 9] gives "4,9" for IN (?), while null or empty input
	    // leaves it "", giving IN ().
	    String ids = "";	        
	    int result = 0;
	    
	    if (mediaIds != null && mediaIds.size() > 0)
        {
            for (final Integer id : mediaIds)
            {
                ids += id + ",";
            }
            
            if (ids.endsWith(","))
            {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
	    
	    final Cursor cursor = query("Select Count(*) from Media Where MediaId in (?) and LevelDifficulty = ?", new String[] {ids, String.valueOf(level)});

	    // Any exception while reading is swallowed, so a failed count comes back as 0.
	    try
	    {      
	        if (cursor != null && cursor.getCount() > 0)
	        {
	            cursor.moveToFirst();
	            
	            result = cursor.getInt(0);	                    
	        }
	    }
	    catch (final Exception exception) { }
	    finally
	    {
	        if (cursor != null)
	        {
	            cursor.close();
	        }
	    }
	    
	    return result;
	}

    public final List<WordGroup> getWordsInRange(final int parentID, final int maxDifficulty)
    {
        final String currentCode = languageCode;

        // Language IDs here come from the items list on AppGlobal's databaseHelper rather than the
        // Languages table; a code that is not found becomes an empty string in the SQL.
        WordInfo word = ((WordInfo.WordLookup) null).findByWord(AppGlobal.getInstance().databaseHelper.items, currentCode);

        final String currentID = word != null ? Integer.toString(word.id) : "";

        final String systemCode = AppGlobal.getInstance().preferences.getLangCode();

        word = ((WordInfo.WordLookup) null).findByWord(AppGlobal.getInstance().databaseHelper.items, systemCode);

        final String systemID = word != null ? Integer.toString(word.id) : "";

        // This takes every level from 0 up to maxDifficulty and has no hide flag: the phoneme
        // handling below always runs.
        final Cursor cursor = query("SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.ParentID = ? AND Media.LevelDifficulty <= ? AND Media.LevelDifficulty >= 0", new String[]
        {
                currentID, systemID, Integer.toString(parentID), Integer.toString(maxDifficulty)
        });

        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null) cursor.close();

            return new ArrayList<WordGroup>();
        }

        final List<WordGroup> result = new ArrayList<WordGroup>(cursor.getCount());

        try
        {
            cursor.moveToFirst();

            do 
            {
                final int id = cursor.getInt(0);
                final int pid = cursor.getInt(1);

                final String text = bytesToString(cursor.getBlob(2));
                final String ntext = bytesToString(cursor.getBlob(3));
                final int level = cursor.getInt(4);

                // Flags are fixed to false and true here instead of being looked up per row as
                // readWord does.
                final WordGroup w = new WordGroup(id, pid, text, ntext, level, false, true);

                final String phonemic = bytesToString(cursor.getBlob(5));

                // With phonemes on, the word moves to title and the phoneme becomes text;
                // otherwise the phoneme is the title. Either way the title is then bracketed,
                // giving for example "[ x ]".
                if (AppGlobal.getInstance().preferences.isUsePhonemes())
                {
                    w.title = w.text;
                    w.text = phonemic;
                }
                else
                {
                    w.title = phonemic;
                }

                w.title = "[ " + w.title + " ]";

                result.add(w);
            }
            while (cursor.moveToNext());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
    }

    public final SparseIntArray countByLevel(final int parentID)
    {
        final SparseIntArray result = new SparseIntArray();

        // Only levels above 0 are counted, one row per distinct level present.
        final Cursor cursor = query("SELECT Count(Media.MediaId) FROM Media WHERE Media.LevelDifficulty > 0 and ParentId = ? GROUP BY Media.LevelDifficulty", new String[]
        {
                Integer.toString(parentID)
        });

        try
        {
        	if (cursor == null || cursor.getCount() == 0)
        	{
        		// No counted rows gives null rather than an empty array.
        		return null;
			}

            // Counts are keyed by row position, not by the level value: the first row goes to 1,
            // the second to 2, the third to 3, and further rows are ignored. If levels 1 and 3
            // come back as the only two rows, their counts land under keys 1 and 2.
            cursor.moveToFirst();

            result.put(1, cursor.getInt(0));
            if (!cursor.moveToNext()) return result;

            result.put(2, cursor.getInt(0));
            if (!cursor.moveToNext()) return result;

            result.put(3, cursor.getInt(0));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
    }

    private static String getSystemLanguageCode()
    {
        final String s = AppGlobal.getInstance().preferences.getLangCode();
        
        return s;
    }

    /**
     * Expects the six-column shape of the word queries: MediaID, ParentID, WordsT word, WordsN
     * word, level, phoneme.
     */
    private WordGroup readWord(final Cursor cursor, final boolean hidePhonemic)
    {
        final int id = cursor.getInt(0);
        final int pid = cursor.getInt(1);

        final String text = bytesToString(cursor.getBlob(2));
        final String ntext = bytesToString(cursor.getBlob(3));
        final int level = cursor.getInt(4);

        // Both flags take an extra query keyed on this row's MediaID while the outer cursor stays
        // open.
        final WordGroup w = new WordGroup(id, pid, text, ntext, level, hasNoGrandparent(cursor.getInt(0)), hasNoChildren(cursor.getInt(0)));

        // When hidePhonemic is false, the title is left as the WordGroup constructor set it.
        if (hidePhonemic)
        { 
            final String phonemic = bytesToString(cursor.getBlob(5));

            if (AppGlobal.getInstance().preferences.isUsePhonemes())
            {
                w.title = w.text;
                w.text = phonemic;
            }
            else
            {
                w.title = phonemic;
            }
        }

        return w;
    }

    public final List<WordGroup> getWordsByIds(final Set<Integer> ids, final boolean hidePhonemic, final boolean forAll)
    {
        // forAll takes levels 1 to 3; otherwise the level list comes from
        // LayoutUtils.getLevelsKey(). The final ? takes the joinIds output, which already carries
        // its parentheses.
        final Cursor cursor = query("SELECT Media.MediaID, Media.ParentID, WordsT.Word, WordsN.Word, Media.LevelDifficulty, WordsT.Phoneme FROM (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsT    JOIN (SELECT * FROM Words WHERE Words.LanguageID = ?) AS WordsN ON WordsT.MediaID = WordsN.MediaID    JOIN Media ON WordsT.MediaID = Media.MediaID WHERE Media.LevelDifficulty IN (?) AND Media.LevelDifficulty >= 0 AND Media.MediaID IN ?", new String[]
        {
                queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                        {
                                "'" + languageCode + "'"
                        }),

                        queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                                {
                                        "'" + getSystemLanguageCode() + "'"
                                }),
                                forAll ? "1,2,3" : LayoutUtils.getLevelsKey(), joinIds(ids)
        });

        List<WordGroup> result = new ArrayList<WordGroup>();

        if (cursor == null)
        {
            if (cursor != null) cursor.close();

            return result;
        }

        try
        {
        	if (cursor.getCount() == 0)
        	{            	
        		cursor.close(); 
        		
        		return result;
			}
        	else
        	{
                cursor.moveToFirst();

                do
                {
                    result.add(readWord(cursor, hidePhonemic));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
    }

    private static String joinIds(final Set<Integer> ids)
    {
        // Output is wrapped for IN: {4, 9} gives "( 4,9)" in the set's iteration order, because
        // the trailing comma is overwritten with ")". An empty set overwrites the space and gives
        // "()".
        final StringBuilder sb = new StringBuilder("( ");

        for (final Integer id : ids)
        {
            sb.append(id).append(",");
        }

        sb.setCharAt(sb.length() - 1, ')');

        return sb.toString();
    }

    private boolean hasNoChildren(final int id)
    {
        // queryFirstString returns null when there is no row, so any child found makes this false.
        final String ids = queryFirstString("SELECT Media.MediaID FROM Media WHERE Media.ParentID = ? LIMIT 1 ", new String[]
        {
            Integer.toString(id)
        });

        return ids == null;
    }

    private boolean hasNoGrandparent(final int id)
    {
        // Finds one child of id (LIMIT 1), then looks for any row whose parent is that child. The
        // result is null, and so true, when id has no children or that first child has none.
        final String ids = queryFirstString("SELECT MID3 FROM (SELECT Media.MediaID AS MID3, Media.ParentID as PID3 FROM Media)    JOIN (SELECT MID2 FROM Media       JOIN (SELECT Media.MediaID AS MID2, Media.ParentID as PID2 FROM Media) ON PID2 = Media.MediaID          WHERE Media.MediaID = ? LIMIT 1)    ON PID3 = MID2 LIMIT 1 ", new String[]
        {
            Integer.toString(id)
        });

        return ids == null;
    }

    private List<WordGroup> getGames(final int parentID)
    {   
    	// Pairs each game type's name in the fixed language with its name in the preferred
    	// language, ordered by type; a type missing in either language is dropped by the join.
    	final Cursor cursor = query("SELECT GamesT.GameType, GamesT.GameName, GamesN.GameName FROM    (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesT    JOIN    (SELECT * FROM Games WHERE Games.LangCode = ?) AS GamesN    ON GamesT.GameType = GamesN.GameType ORDER BY(GamesT.GameType) ASC ", new String[]
        {
                "'" + languageCode + "'", "'" + getSystemLanguageCode() + "'"
        });
                
        try
        {
        	// An empty result gives null, not an empty list; getWordsWithGames checks for that.
        	if (cursor.getCount() == 0)
        	{
                return null;
			}
        	else
        	{
        		final List<WordGroup> result = new ArrayList<WordGroup>(cursor.getCount());

                cursor.moveToFirst();

                do
                {                	
                	final int id = cursor.getInt(0);

                    final String text = bytesToString(cursor.getBlob(1));
                    final String ntext = bytesToString(cursor.getBlob(2));

                    // The game type goes in the id slot and the level is fixed to 0.
                    result.add(new WordGroup(id, parentID, text, ntext, 0, true, false));
                }
                while (cursor.moveToNext());

                return result;
            }  		
        }
             
        finally
        {       
            cursor.close();
        }  
    }

    public final List<WordInfo> getLanguages()
    {
        // Only languages with LanguageSupport above 0, sorted by name; each row then triggers
        // getLanguageTitles, one more query per language.
        final Cursor cursor = query("SELECT LanguageID, LanguageCode, LanguageName, LanguageSupport, MinSearchChars, IsRTL,        LanguageCodeAndroid, LanguageCodeSpeech, VoiceRecognition FROM Languages WHERE LanguageSupport > 0 ORDER BY LanguageName ASC ", null);      
        
        try
        {
        	if (cursor.getCount() == 0)
        	{
        		return null;
			}
        	else
        	{
                final List<WordInfo> result = new ArrayList<WordInfo>(cursor.getCount());

                cursor.moveToFirst();

                do
                {
                    final int id = cursor.getInt(0);
                    final String code = cursor.getString(1);
                    final String name = bytesToString(cursor.getBlob(2));
                    final int support = cursor.getInt(3);
                    final int minChars = cursor.getInt(4);
                    // These columns hold integers; any nonzero value counts as true.
                    final boolean isRtl = cursor.getInt(5) != 0;
                    final String lang1 = cursor.getString(6);
                    final String lang2 = cursor.getString(7);
                    final boolean speech = cursor.getInt(8) != 0;

                    final WordInfo info = new WordInfo(id, code, name, support, minChars, isRtl, lang1, lang2, speech);

                    result.add(info);

                    info.hints = getLanguageTitles(id);
                }
                while (cursor.moveToNext());

                return result;
            }          
        }
        
        finally
        {
            cursor.close();
        }      
    }

    private SparseArray<String> getLanguageTitles(final int language)
    {
        // Keys are LangIDTo values and values are LangTitle, for rows whose LangIDFrom is
        // language.
        final SparseArray<String> result = new SparseArray<String>();

        final Cursor cursor = query("SELECT LangIDTo, LangTitle FROM LangTrans WHERE LangIDFrom = ?", new String[]
        {
                Integer.toString(language)
        });

        if (cursor == null) return result;

        try
        {
            // An empty result leaves the array empty.
            if (!cursor.moveToFirst()) return result;

            do
            {
                result.append(cursor.getInt(0), cursor.getString(1));
            }
            while (cursor.moveToNext());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return result;
    }

    public final List<WordGroup> getWordsWithGames(final int parentID)
    {
        // -2 gives null here, not the games list as in getWordsByLevel.
        if (parentID == -2)
        {
            return null;
        }

        // The UNION takes parentID itself plus every direct child of it, so rows are children and
        // grandchildren of parentID. They are limited to levels from 0 up to the difficulty
        // preference.
        final Cursor cursor = query("SELECT M.MediaID, M.ParentID, M.LevelDifficulty, WT.Word, WN.Word FROM (   SELECT MediaID, ParentID, LevelDifficulty     FROM MEDIA AS M1     WHERE M1.ParentID IN     (     SELECT ?           UNION           SELECT MediaID FROM MEDIA WHERE ParentID = ?     ) ) AS M INNER JOIN (     SELECT Word, MediaID       FROM Words AS W1       WHERE W1.LanguageID = ? ) AS WT ON M.MediaID = WT.MediaID INNER JOIN (     SELECT Word, MediaID       FROM Words       WHERE LanguageID = ? ) AS WN ON WT.MediaID = WN.MediaID WHERE M.LevelDifficulty <= ? AND M.LevelDifficulty >= 0", new String[]
        {
                Integer.toString(parentID), Integer.toString(parentID),

                queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                        {
                                "'" + languageCode + "'"
                        }),

                        queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                                {
                                        "'" + getSystemLanguageCode() + "'"
                                }),
                        Integer.toString(AppGlobal.getInstance().preferences.getDifficulty())
        });

        final List<WordGroup> result = new ArrayList<WordGroup>();

        try
        {
        	if (cursor.getCount() == 0)
        	{     		
        		return result;
			}
        	else
        	{
                cursor.moveToFirst();

                do
                {
                    final int id = cursor.getInt(0);
                    final int pid = cursor.getInt(1);
                    final int level = cursor.getInt(2);
                    final String text = bytesToString(cursor.getBlob(3));
                    final String ntext = bytesToString(cursor.getBlob(4));

                    result.add(new WordGroup(id, pid, text, ntext, level, true, false));
                }
                while (cursor.moveToNext());

                // Games are appended only when at least one word row was found; they carry -2 as
                // parent.
                final List<WordGroup> games = getGames(-2);

                if (games != null)
                {
                    result.addAll(games);
                }
            }          
        }        
        finally
        {
            cursor.close();
        }  
        
        return result;
    }

    public final List<Pair<WordGroup, Integer>> getNotifications(final String first, final String second, final int level)
    {  
        final List<Pair<WordGroup, Integer>> result = new ArrayList<Pair<WordGroup, Integer>>();

        // WT uses the second code and is read as secondText, while WN uses the first code and is
        // read as firstText. Only notification media at exactly level are returned.
        final Cursor cursor = query("SELECT N.MediaID, M.ParentID, WN.Word, WT.Word, M.LevelDifficulty, WT.Phoneme FROM Notifications AS N JOIN Media AS M ON N.MediaID = M.MediaID JOIN Words AS WT ON M.MediaID = WT.MediaID AND WT.LanguageID = ? JOIN Words AS WN ON WT.MediaID = WN.MediaID AND WN.LanguageID = ? WHERE M.LevelDifficulty = ? ", new String[]
        {
                queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                        {
                                "'" + second + "'"
                        }),
                        queryFirstString("SELECT Languages.LanguageID FROM Languages WHERE Languages.LanguageCode = ? ", new String[]
                                {
                                        "'" + first + "'"
                                }), Integer.toString(level)
        });

        try
        {
        	if (cursor.getCount() == 0)
        	{
        		return result;
			}

            cursor.moveToFirst();

            do
            {
                final int id = cursor.getInt(0);
                final int pid = cursor.getInt(1);

                final String firstText = bytesToString(cursor.getBlob(2));

                String secondText = bytesToString(cursor.getBlob(3));

                // With phonemes on, the phoneme replaces the second-language word.
                if (AppGlobal.getInstance().preferences.isUsePhonemes())
                {
                    secondText = bytesToString(cursor.getBlob(5));
                }

                final int difficulty = cursor.getInt(4);

                // One more query per row fetches the parent of this row's parent, which is paired
                // with the word in the result.
                final int parentID = Integer.valueOf(queryFirstString("SELECT ParentID FROM Media WHERE MediaID = ? ", new String[]
                        {
                                Integer.toString(pid)
                        }));

                // secondText is passed before firstText, the reverse of their column order.
                final WordGroup word = new WordGroup(id, pid, secondText, firstText, difficulty, true, false);

                result.add(new Pair<WordGroup, Integer>(word, parentID));
            }
            while (cursor.moveToNext());
        }
        finally
        {
            cursor.close();
        }

        return result;
    }

    public final List<Integer> getChildMediaIds(final int parentID)
    {
        final List<Integer> result = new ArrayList<Integer>();

        final Cursor cursor = query("SELECT Media.MediaID FROM Media WHERE Media.ParentID = ?", new String[]
        {
                Integer.toString(parentID)
        });

        try
        {     	
        	// An empty list, never null, comes back when the parent has no children.
        	if (cursor.getCount() == 0)
        	{     		        		
                return result;
			}
        	else
        	{
                cursor.moveToFirst();

                do
                {
                    result.add(cursor.getInt(0));
                }
                while (cursor.moveToNext());

                return result;
            }
        }
        finally
        {
            cursor.close();
        }        
    }   

    /**
     * Counts one more holder and asks the helper for a readable database; returns true only if
     * that call returned a handle.
     */
    public final synchronized boolean acquire()
    {
        ++openCount;

        return helper.getReadableDatabase() != null;
    }    

    public final synchronized void release()
    {
        --openCount;

        // Closes once the last holder leaves. Clamping to 0 keeps extra release calls from driving
        // the count negative: two acquires then three releases leave 0, not -1.
        if (openCount <= 0)
        {
            helper.close();

            openCount = 0;
        }
    }  

    // Each "?" is replaced textually with the next parameter; nothing is bound.
    private Cursor query(final String command, final String[] parameters)
    {
        final StringBuilder builder = new StringBuilder(command);

        // Extra parameters are ignored once no ? remains, and unmatched ? marks stay in the text.
        // The search restarts at the beginning each time, so a ? inside a pasted value is taken by
        // the next parameter.
        for (int i = 0; parameters != null && i < parameters.length; ++i)
        {
            final int index = builder.indexOf("?");

            if (index < 0) break;

            builder.replace(index, index + 1, parameters[i]);
        }

        try
        {
            // rawQuery gets null selection arguments because all values are already in the text.
            return helper.getReadableDatabase().rawQuery(builder.toString(), null);
        }
        catch (final SQLException exception)
        {
            throw exception;
        }
    }

    private String queryFirstString(final String command, final String[] parameters)
    {
        final Cursor cursor = query(command, parameters);

        try
        {
            // Reads column 0 of the first row only; no rows gives null, which the callers treat as
            // not found.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                return cursor.getString(0);
            }

            return null;
        }
        finally
        {
            cursor.close();
        }
    }

    private static String bytesToString(final byte[] bytes)
    {
        // A null blob yields the four-letter text "null", not a Java null.
        String result = "null";

        if (bytes != null)
        { 
            try
            {
                // Java platforms are required to support UTF-8, so this catch is not reached in
                // practice.
                result = new String(bytes, "UTF-8");
            }
            catch (final UnsupportedEncodingException exception)
            {
                exception.printStackTrace();
            }
        }      

        // Strip a trailing NUL terminator stored in the blob
        if (result.length() > 0 && result.charAt(result.length() - 1) == '\0')
        {
            return result.substring(0, result.length() - 1);
        }

        return result;
    }   
}
