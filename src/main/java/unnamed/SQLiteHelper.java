package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;

/**
 * Opens a read-only database that ships in the app's assets. The first open copies
 * assets/&lt;assetName&gt; to the app's database folder; later opens use that copy.
 */
public class SQLiteHelper
{
    private final Context context;
    private final String name;
    private final int openFlags;
    private SQLiteDatabase database;

    /**
     * Asset path of the bundled database: "databases/" plus the database name.
     */
    protected final String defaultAssetName;
    /**
     * Asset path the first open copies from.
     */
    protected String assetName;

    /**
     * @param context the context whose assets and database folder are used
     * @param name    the database file name
     * @param flags   extra SQLiteDatabase open flags, added to OPEN_READONLY
     */
    public SQLiteHelper( Context context, String name, byte flags )
    {
        this.context = context;
        this.name = name;
        this.openFlags = flags;
        this.defaultAssetName = "databases" + File.separator + name;
        this.assetName = defaultAssetName;
        this.database = null;
    }

    public final String getDatabaseName()
    {
        return name;
    }

    /**
     * Returns the open database, copying it from the assets first if the app has no copy yet.
     *
     * @throws SQLException if the asset cannot be copied or the copy cannot be opened
     */
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        if ( database != null && database.isOpen() )
        {
            return database;
        }

        File file = context.getDatabasePath( name );
        if ( !file.exists() )
        {
            try
            {
                copyAsset( file );
            }
            catch ( IOException e )
            {
                file.delete();
                throw new SQLException( "Failed to copy database " + assetName + ": " + e.getMessage() );
            }
        }

        try
        {
            database = SQLiteDatabase.openDatabase( file.getPath(), null, SQLiteDatabase.OPEN_READONLY | openFlags );
        }
        catch ( SQLiteException e )
        {
            throw new SQLException( "Failed to open database " + name );
        }
        return database;
    }

    public synchronized void close()
    {
        if ( database != null && database.isOpen() )
        {
            database.close();
        }
        database = null;
    }

    private void copyAsset( File file ) throws IOException
    {
        File folder = file.getParentFile();
        if ( folder != null && !folder.exists() )
        {
            folder.mkdirs();
        }
        LayoutUtils.copyAsset( context, assetName, file.getPath() );
    }
}
