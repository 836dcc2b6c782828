/*
 * Keeps a read-write database of word, game and favorite statistics that the app builds itself
 * rather than copying. prepare opens an existing file writable, so SQLiteOpenHelper runs onUpgrade
 * when its version is older. A missing file is created instead, which runs onCreate with the
 * current schema. openDatabase then opens the same path directly for read-write use.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

final class StatsDatabaseHelper extends HelperFactory.DatabaseHelper
{ 
    private SQLiteDatabase database;
    
    private final String name;
    private final String path;  
    
    public StatsDatabaseHelper(final Context context, final String name)
    {   
        super(context, name);  
        
        this.name = name;
        
        path = context.getDatabasePath(this.name).getPath();    
    }  

    @Override
    public final void prepare()
    {               
        if (LayoutUtils.fileExists(path))
        {    
            getWritableDatabase();
        }

        // Rechecked after the first block; a file that existed is still there, so only a missing
        // file reaches this create step.
        if (!LayoutUtils.fileExists(path))
        {    
            getReadableDatabase();
        }
    }

    @Override
    public final SQLiteDatabase openDatabase()
    {        
        close();
        
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
        
        return database;
    }

    @Override
    public final synchronized void close()
    {
        if (database != null)
        {      
            try
            {    
                database.close();
            }
            catch (final Exception ignored)
            {
            }                           
        }
        
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) 
    {  
        // A fresh file gets all three tables here, and onUpgrade is not run for it.
        db.execSQL("CREATE TABLE WordStats (    WordID    integer PRIMARY KEY NOT NULL,    ParentID  integer NOT NULL,    Stat      integer NOT NULL DEFAULT 0 )");
        db.execSQL("CREATE TABLE GameStats (    GameStatID  integer PRIMARY KEY AUTOINCREMENT NOT NULL,    GameID      integer NOT NULL,    SCatID      integer NOT NULL,    Score       integer NOT NULL DEFAULT 0 )");
        db.execSQL("CREATE TABLE FavoriteStats (    WordID     integer PRIMARY KEY NOT NULL,    Difficulty integer NOT NULL )");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase database, int oldVersion, final int newVersion)
    {    
        // Each version after oldVersion up to newVersion is applied once, in order. Going from 1
        // to 3 runs step 2 then step 3; going from 2 to 3 runs only step 3.
        for (++oldVersion; oldVersion <= newVersion; ++oldVersion)
        {         
            switch (oldVersion)
            {                                                           
                case 2:
                    database.execSQL("UPDATE WordStats SET Stat = 858993459"); 
                break;
                case 3:
                    database.execSQL("CREATE TABLE FavoriteStats (    WordID     integer PRIMARY KEY NOT NULL,    Difficulty integer NOT NULL )"); 
                break;
            } 
        }
    } 
}
