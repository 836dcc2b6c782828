package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the entries stored in the data files listed by a cache result.
 */
public final class FileSource extends Source {

    private final Context context;
    private final MediaCacheLoader.CacheResult config;
    private final String pathFilter;

    /**
     * Maps an entry name number to its file, byte offset in that file and byte length. A name
     * found in a later file replaces the one from an earlier file.
     */
    private SparseArray<Pair<File, Pair<Integer, Integer>>> entries;
    private final int kind;

    /**
     * Initializes a new instance of the FileSource class.
     *
     * <param name="context">The application context.</param>
     * @param pathFilter <para>The file path filter.</para>
     * @param config <para>The game configuration.</para>
     * @param kind <para>The file kind.</para>
     */
    private FileSource(final Context context, final String pathFilter, final MediaCacheLoader.CacheResult config, final int kind) throws IOException {
        entries = null;
        this.context = context;
        this.kind = kind;
        this.config = config;
        this.pathFilter = pathFilter;
        // entries was set to null just above, so this branch always runs and the index is built
        // while the object is constructed. An IOException from loading leaves no instance behind.
        if (entries == null) {
            entries = new SparseArray<>();
            loadEntries();
        }
    }

    /**
     * Opens the stream to an entry in the file.
     *
     * <param name="index">The index of the entry to open a stream to.</param>
     * <returns>A stream opened at the file location, or null if there is no such entry.</returns>
     */
    @Override
    public final InputStream openStream(int index) throws IOException {
        Pair<File, Pair<Integer, Integer>> entry = entries.get(index);
        if (entry == null)
            return null;
        // The caller owns the returned stream. The base stream is moved to the entry's offset and
        // then capped at the entry's length.
        FileInputStream s = new FileInputStream(entry.first);
        s.skip(entry.second.first);
        return new LimitedInputStream(s, entry.second.second);
    }

    /**
     * Determines whether an entry exists with the given index.
     *
     * <param name="index">The index to check.</param>
     * <returns>Whether this entry exists.</returns>
     */
    @Override
    public final boolean hasEntry(int index) {
        return entries.get(index) != null;
    }

    /**
     * Gets a file descriptor and the offset and length in that file.
     *
     * <param name="index">The index of the entry to open a stream to.</param>
     * <returns>The entry, or null if there is no such entry.</returns>
     */
    @Override
    public final Entry getFileEntry(int index) throws IOException {
        Entry result = null;
        Pair<File, Pair<Integer, Integer>> entry = entries.get(index);
        if (entry == null)
            return null;
        int offset = entry.second.first;
        int length = entry.second.second;
        // The stream is handed to FileEntry, which keeps its descriptor alive. The caller must
        // close the entry to release the file.
        FileInputStream s = new FileInputStream(entry.first);
        result = new FileEntry(s, (int) offset, (int) length);
        result.path = entry.first.getAbsolutePath();
        return result;
    }

    /**
     * Loads the table of contents of the files.
     *
     * <returns>The number of entries that have been loaded.</returns>
     */
    private int loadEntries() throws IOException {
        //Get the list of files for the given level
        MediaCacheLoader.CacheResult config = this.config;
        String pathFilter = this.pathFilter;
        int kind = this.kind;
        // paths stays null when config.allPaths is null, so the loop further down requires
        // allPaths to be set. allLevels is read at the same positions as allPaths, so both lists
        // must be parallel and at least as long.
        List<String> paths = config.allPaths == null ? null : new ArrayList<>();
        if (config.allPaths != null) {
            for (int i = 0; i < config.allPaths.size(); i++) {
                if (config.allLevels.get(i) == kind) {
                    String path = config.allPaths.get(i);
                    // This is a plain substring match, so a filter such as "img" also matches any
                    // path that contains "img" anywhere in it.
                    if (path.contains(pathFilter)) {
                        paths.add(path);
                    }
                }
            }
        }

        //Load the contents of all files
        int count = 0;
        // Paths are indexed in list order, so for a name that appears in several files the last
        // file read wins. A path that does not exist on disk is skipped without being counted.
        for (int i = 0; i < paths.size(); i++) {
            //Check if the file exists before processing it
            String f = paths.get(i);
            File file = new File(f);
            if (file.exists()) {
                //A file that cannot be read is deleted
                int loaded;
                try {
                    // A file whose index cannot be read is deleted before the error is passed on.
                    // The constructor then fails, while entries taken from earlier files stay only
                    // in this discarded instance.
                    loaded = indexFile(file);
                } catch (IOException ex) {
                    file.delete();
                    throw ex;
                }

                //No entries were loaded, so stop
                if (loaded == 0)
                    return count;
                count += loaded;
            }
        }
        return count;
    }

    private int indexFile(File file) throws IOException {
        InputStream s = new FileInputStream(file);
        List<Pair<Integer, Integer>> fileEntries;
        try {
            // Names in these files are three characters long.
            fileEntries = Source.readIndex(s, 3);
        } catch (IOException ex) {
            throw ex;
        } finally {
            s.close();
        }
        for (int j = 0; j < fileEntries.size(); j++) {
            Pair<Integer, Integer> fileEntry = fileEntries.get(j);

            //Calculate the size by taking the difference between this and the next file position, or subtracting from the file length
            long fileSize;
            // Each entry's size is worked out from the next entry's offset, so the index must list
            // offsets in ascending order. For example, offsets 40, 100 and 250 in a 300-byte file
            // give sizes 60, 150 and 50.
            if (j < fileEntries.size() - 1)
                fileSize = fileEntries.get(j + 1).second - fileEntry.second;
            else
                fileSize = file.length() - fileEntry.second;
            entries.put(fileEntry.first, new Pair<>(file, new Pair<>(fileEntry.second, (int) fileSize)));
        }
        return fileEntries.size();
    }

    /**
     * Provides access to a file descriptor.
     */
    static final class FileEntry extends Entry {
        private FileInputStream stream;

        /**
         * Initializes a new instance of the FileEntry class.
         *
         * <param name="stream">The stream to get the file descriptor from. This object takes ownership of the stream.</param>
         * <param name="offset">The offset of the entry in the file.</param>
         * <param name="length">The length of the entry within the file.</param>
         */
        public FileEntry(FileInputStream stream, int offset, int length) throws IOException {
            // The descriptor is taken from the stream, so it stays valid only while this entry's
            // stream is open.
            super(stream.getFD(), offset, length);
            this.stream = stream;
        }

        @Override
        public final void close() throws IOException {
            stream.close();
        }
    }

    /**
     * Provides access to instances of the FileSource class.
     */
    public static final class FileSourceFactory extends SourceFactory {
        /**
         * Initializes a new instance of the FileSourceFactory class.
         *
         * <param name="config">The game configuration.</param>
         * <param name="kind">The file kind.</param>
         */
        public FileSourceFactory(MediaCacheLoader.CacheResult config, int kind) {
            // A FileSource factory has no name.
            super(null, config, kind);
        }

        /**
         * Creates a new instance of the FileSource class.
         *
         * <param name="context">The application context.</param>
         * <param name="pathFilter">The file path filter.</param>
         * <returns>A new FileSource.</returns>
         */
        @Override
        public final Source create(Context context, String pathFilter) throws IOException {
            return new FileSource(context, pathFilter, config, kind);
        }
    }
}
