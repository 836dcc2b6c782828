package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Pair;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Provides access to the data files shipped in the app's assets, the first source of the
 * loader chain. The files of a type lie in assets/&lt;name&gt;/&lt;path filter&gt;, for example
 * assets/data/idata/, and are packed like the downloaded level files: a table of contents
 * followed by the entries back to back.
 */
public final class AssetSourceFactory extends Source.SourceFactory
{
    /**
     * Initializes a new instance of the AssetSourceFactory class.
     *
     * <param name="name">The asset folder that holds one sub-folder per resource type.</param>
     */
    public AssetSourceFactory(final String name) {
        // Shipped files belong to no cache result and no download kind.
        super(name, null, 0);
    }

    /**
     * Creates a source over the asset folder of the given type.
     *
     * <param name="context">The application context.</param>
     * <param name="pathFilter">The type folder, such as "idata/" or "sdata/".</param>
     * <returns>A new AssetSource.</returns>
     */
    @Override
    public final Source create(final Context context, final String pathFilter) throws IOException {
        String folder = new File(this.name, pathFilter).getPath();
        return new AssetSource(context, folder);
    }

    /**
     * Serves the entries of every file in one asset folder, addressed by entry id. An id found in
     * a later file (in name order) replaces the one from an earlier file. A missing or empty folder
     * gives a source without entries.
     */
    static final class AssetSource extends Source
    {
        private final Context context;
        private final String folder;

        /**
         * Maps an entry id to its asset path, byte offset in that asset and byte length.
         */
        private final SparseArray<Pair<String, Pair<Integer, Integer>>> entries;

        AssetSource(final Context context, final String folder) throws IOException {
            this.context = context;
            this.folder = folder;
            this.entries = new SparseArray<Pair<String, Pair<Integer, Integer>>>();
            this.indexFolder();
        }

        @Override
        public final InputStream openStream(final int index) throws IOException {
            final Pair<String, Pair<Integer, Integer>> entry = this.entries.get(index);
            if (entry == null) {
                return null;
            }
            // The caller owns the returned stream, which is moved to the entry and capped at its
            // length.
            final InputStream s = this.context.getAssets().open(entry.first);
            skipFully(s, entry.second.first);
            return new LimitedInputStream(s, entry.second.second);
        }

        @Override
        public final boolean hasEntry(final int index) {
            return this.entries.get(index) != null;
        }

        @Override
        public final Entry getFileEntry(final int index) throws IOException {
            final Pair<String, Pair<Integer, Integer>> entry = this.entries.get(index);
            if (entry == null) {
                return null;
            }
            // Only assets stored uncompressed in the package have a descriptor; openFd throws for
            // the others. The offset is absolute within the package file, and closing the entry
            // closes the descriptor.
            final AssetFileDescriptor afd = this.context.getAssets().openFd(entry.first);
            final long startOffset = afd.getStartOffset() + entry.second.first;
            final RawResourceSource.RawResourceDescriptorBlock block =
                    new RawResourceSource.RawResourceDescriptorBlock(afd, (int) startOffset, entry.second.second);
            block.path = this.context.getPackageResourcePath();
            return block;
        }

        /**
         * Loads the table of contents of every file in the folder.
         *
         * <returns>The number of entries that have been loaded.</returns>
         */
        private int indexFolder() throws IOException {
            final AssetManager assets = this.context.getAssets();
            final String[] names = assets.list(this.folder);
            if (names == null) {
                return 0;
            }
            // Name order makes the "later file wins" rule the same on every device.
            Arrays.sort(names);
            int count = 0;
            for (final String name : names) {
                count += this.indexFile(new File(this.folder, name).getPath());
            }
            return count;
        }

        private int indexFile(final String path) throws IOException {
            final List<Pair<Integer, Integer>> fileEntries;
            final InputStream s = this.context.getAssets().open(path);
            try {
                // Names in these files are three characters long, as in the downloaded files.
                fileEntries = Source.readIndex(s, 3);
            }
            finally {
                s.close();
            }
            final long fileLength = this.assetLength(path);
            for (int j = 0; j < fileEntries.size(); j++) {
                final Pair<Integer, Integer> fileEntry = fileEntries.get(j);
                // Each size is the gap to the next offset; the last entry runs to the end of the
                // file.
                final long size;
                if (j < fileEntries.size() - 1) {
                    size = fileEntries.get(j + 1).second - fileEntry.second;
                }
                else {
                    size = fileLength - fileEntry.second;
                }
                this.entries.put(fileEntry.first, new Pair<String, Pair<Integer, Integer>>(path, new Pair<Integer, Integer>(fileEntry.second, (int) size)));
            }
            return fileEntries.size();
        }

        /**
         * The length of an asset: from its descriptor when it is stored uncompressed, otherwise by
         * reading it to the end.
         */
        private long assetLength(final String path) throws IOException {
            try {
                final AssetFileDescriptor afd = this.context.getAssets().openFd(path);
                try {
                    return afd.getLength();
                }
                finally {
                    afd.close();
                }
            }
            catch (IOException compressed) {
                final InputStream s = this.context.getAssets().open(path);
                try {
                    final byte[] buffer = new byte[8192];
                    long length = 0;
                    int read;
                    while ((read = s.read(buffer)) != -1) {
                        length += read;
                    }
                    return length;
                }
                finally {
                    s.close();
                }
            }
        }

        private static void skipFully(final InputStream s, long n) throws IOException {
            while (n > 0) {
                final long skipped = s.skip(n);
                if (skipped <= 0) {
                    // skip may stop early; a single read tells a pause from the end of the stream.
                    if (s.read() == -1) {
                        throw new IOException("entry offset is past the end of the asset");
                    }
                    n--;
                }
                else {
                    n -= skipped;
                }
            }
        }
    }
}
