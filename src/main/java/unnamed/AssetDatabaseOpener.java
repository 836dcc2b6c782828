package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class AssetDatabaseOpener extends SQLiteHelper
{
    private Context context;
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context the application context
     */
    public AssetDatabaseOpener( Context context, String name )
    {
        // The byte argument is handed to the superclass as given; its meaning lies in
        // SQLiteHelper.
        super( context, name, ( byte ) 0 );
        this.context = context;
        assetName = defaultAssetName;
    }

    /**
     * Replaces the database file in the app's database folder with the
     * copy bundled under "databases" in the assets.
     *
     * @return true on success, false if the copy failed
     */
    public final boolean copyFromAssets()
    {
        String databaseName = getDatabaseName();
        String outputFileName = context.getDatabasePath( databaseName ).getPath();
        File check = new File( outputFileName );
        if ( check.exists() )
        {
            // Any existing file is removed first, so a failed copy leaves no database file at all
            // rather than the old one.
            check.delete();
        }

        try
        {
            // The asset path is "databases/" plus the same name the helper opens, so the bundled
            // file must carry exactly that name.
            LayoutUtils.copyAsset( context, "databases" + File.separator + databaseName, outputFileName );
        } catch ( IOException e )
        {
            return false;
        }
        return true;
    }
}
