/*
 * Keeps a database file that is copied from a packaged asset of the same name, and opens that file
 * read-only. On first use, prepare lets SQLiteOpenHelper create an empty database, closes it, then
 * overwrites it with the asset. After that, openDatabase opens the path directly. When the stored
 * version is below the helper's version, onUpgrade replaces the file with a fresh asset copy. A
 * failed copy deletes the file, so the next prepare starts over.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;

final class AssetDatabaseHelper extends HelperFactory.DatabaseHelper
{	
    /**
     * Handle returned by openDatabase, separate from the connection SQLiteOpenHelper manages;
     * close shuts both.
     */
    private SQLiteDatabase database;

    private final String assetName;

    private final String path; 
    
    private final Context context;
   
    public AssetDatabaseHelper(final Context context, final String name)
    {   
        super(context, name);  
        
        assetName = name;
        
        this.context = context;
        
        path = context.getDatabasePath(assetName).getPath();        
    }  

    @Override
    public final void prepare()
    {    
        if (!LayoutUtils.fileExists(path))
        {   
            // Opening through SQLiteOpenHelper creates the databases directory and an empty file,
            // so the asset copy below has a place to land.
            getReadableDatabase();

            close();

            try
            {
                copyFromAssets();
            }
            catch (final IOException e)
            {
                // Deleting the partial copy keeps the existence check false, so the next prepare
                // repeats the copy.
                deleteFile();

                throw new SQLException(e.getMessage());
            }
        }        
    }

    @Override
    public final SQLiteDatabase openDatabase()
    {   
        // Any earlier handle is closed first, so repeated calls never leave two connections open.
        close();
        
        try
        {		
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        }
        catch (final SQLiteException e)
        {
            throw new SQLException("Failed to open database " + assetName);
        }
        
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
    public final void onCreate(SQLiteDatabase db) { }

    @Override
    public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
    {    
        // SQLiteOpenHelper calls this when the file's stored version is below 3. The asset copy
        // replaces the whole file instead of migrating it, and any failure is logged and the file
        // removed.
        if (newVersion > oldVersion)
        {
            try
            {
                copyFromAssets();
                
                if (!database.isDatabaseIntegrityOk())
                {
                    throw new SQLException("Database integrity check failed");
                }
            }
            catch (Exception exception) 
            {
                Log.e("WDBManager", "onUpgrade >> " + exception);

                exception.printStackTrace();            
                deleteFile();
            }  
        }
    } 

    @Override
    public final void copyFromAssets() throws IOException
    {        
        deleteFile();
        
        LayoutUtils.copyAsset(context, "" + assetName, path);
    }  
    
    private void deleteFile()
    {
    	File file = new File(path);
        
        if (file.exists())
        {
            file.delete();
        }
    }    
}
