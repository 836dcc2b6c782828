/*
 * Chooses one of two database helpers by an integer type and hands out a lazily opened database
 * from it. Callers construct it, then call prepare so the helper can create or copy its file, then
 * call getDatabase. getDatabase reopens through the helper whenever the cached handle is missing
 * or closed. WRITABLE builds the asset-copy helper that opens read-only, and ASSET builds the
 * stats helper that opens read-write.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public final class HelperFactory
{	
    /**
     * Errors other than SQLException are rethrown wrapped in a RuntimeException.
     */
    public HelperFactory(final Context context, final int type, final String file)
    {
        try
        {
            switch (type)
            {
                case HelperType.WRITABLE:
                    helper = new AssetDatabaseHelper(context, file);
                    break;

                case HelperType.ASSET:
                	helper = new StatsDatabaseHelper(context, file);
                    break;

                default:
                	// Any other type leaves helper null.
                	helper = null;
                    break;
            }           
        }
        catch (final SQLException exception)
        {                  
            throw exception;
        }
        catch (final Exception exception)
        {                 
            throw new RuntimeException(exception);
        }
    }

    public final HelperFactory prepare()
    {
        try
        {
            helper.prepare();

            // Returning this lets construction, prepare and getDatabase be chained.
            return this;
        }
        catch (final SQLException exception)
        {
            throw exception;
        }
    }
    
    private boolean openHelperDatabase()
    {
        try
        {            	
            database = helper.openDatabase();
            
            // Only ever returns true; a failure comes out as the rethrown SQLException.
            return true;              
        }

        catch (final SQLException exception)
        {            
            throw exception;
        }
    }
    
    public final SQLiteDatabase getDatabase()
    {
        if (database == null || !database.isOpen())     
        {
        	openHelperDatabase();       
        }

        return database;
    };

    public abstract static class DatabaseHelper extends SQLiteOpenHelper
    { 
        DatabaseHelper(final Context context, final String name)
        {   
            // Version 3 is what SQLiteOpenHelper compares against the stored version to choose
            // onCreate or onUpgrade in both helpers.
            super(context, name, null, 3);
        }  

        public abstract void prepare();
        public abstract SQLiteDatabase openDatabase();

        /**
         * No-op by default; of the two helpers, only the asset helper overrides it.
         */
        public void copyFromAssets() throws IOException { }
    }

    public final static class HelperType
    {
        public static final int WRITABLE = 1;
        public static final int ASSET = 2;

        protected HelperType() { };
    }
    
    SQLiteDatabase database;		
    public DatabaseHelper helper;   
}
