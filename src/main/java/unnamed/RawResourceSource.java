/*
 * Serves numbered entries packed inside one raw Android resource, chosen by the data path the
 * source is built for. The constructor reads the resource's index once and records each entry's
 * offset and length in a SparseArray. openStream and getFileEntry look an entry up there: one
 * opens a stream positioned at the entry, the other returns the resource's file descriptor with
 * the entry's absolute position. RawResourceFactory creates these sources.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Pair;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class RawResourceSource extends Source
{
    private final Context context;
    int resourceId;
    private SparseArray<Pair<String, Pair<Integer, Integer>>> offsets;

    RawResourceSource(final Context context, final String s, final byte b) throws IOException {
        this(context, s);
    }

    /**
     * The audio and image data paths each map to their own raw resource; any other path leaves the
     * id at 0.
     */
    private RawResourceSource(final Context context, final String s) throws IOException {
        this.offsets = null;
        this.context = context;
        final String s2 = GameConstants.sdataPath;
        int resourceId;
        if (s.equals(s2)) {
            resourceId = 2131558404;
        }
        else {
            final String s3 = GameConstants.idataPath;
            if (s.equals(s3)) {
                resourceId = 2131558401;
            }
            else {
                resourceId = 0;
            }
        }
        this.resourceId = resourceId;
        if (this.offsets == null) {
            this.offsets = new SparseArray<Pair<String, Pair<Integer, Integer>>>();
            this.indexEntries();
        }
    }

    @Override
    public final InputStream openStream(final int n) throws IOException {
        final Pair<String, Pair<Integer, Integer>> pair = this.offsets.get(n);
        if (pair == null) {
            return null;
        }
        final InputStream openRawResource = this.context.getResources().openRawResource(this.resourceId);
        openRawResource.skip(((Pair<Integer, Integer>)pair.second).first);
        return new LimitedInputStream(openRawResource, (int)((Pair<Integer, Integer>)pair.second).second);
    }

    @Override
    public final boolean hasEntry(final int n) {
        return this.offsets.get(n) != null;
    }

    @Override
    public final Entry getFileEntry(final int n) {
        final Pair<String, Pair<Integer, Integer>> pair = this.offsets.get(n);
        if (pair == null) {
            return null;
        }
        final AssetFileDescriptor openRawResourceFd = this.context.getResources().openRawResourceFd(this.resourceId);
        long startOffset = openRawResourceFd.getStartOffset();
        startOffset += ((Pair<Integer, Integer>)pair.second).first;
        final int intValue = (int)((Pair<Integer, Integer>)pair.second).second;
        final RawResourceDescriptorBlock rawResourceDescriptorBlock = new RawResourceDescriptorBlock(openRawResourceFd, (int)startOffset, intValue);
        rawResourceDescriptorBlock.path = this.context.getPackageResourcePath();
        return rawResourceDescriptorBlock;
    }

    // maps each entry id to its offset and length inside the raw resource
    private int indexEntries() throws IOException {
        final InputStream openRawResource = this.context.getResources().openRawResource(this.resourceId);
        List<Pair<Integer, Integer>> index;
        try {
            index = this.readIndex(openRawResource, 3);
        }
        finally {
            openRawResource.close();
        }
        for (int i = 0; i < index.size(); ++i) {
            final Pair<Integer, Integer> pair = index.get(i);
            long n;
            if (i < index.size() - 1) {
                n = index.get(i + 1).second - pair.second;
            }
            else {
                final AssetFileDescriptor openRawResourceFd = this.context.getResources().openRawResourceFd(this.resourceId);
                n = openRawResourceFd.getLength() - pair.second;
                openRawResourceFd.close();
            }
            this.offsets.put(pair.first, new Pair<String, Pair<Integer, Integer>>(Integer.toString(this.resourceId), new Pair<Integer, Integer>(pair.second, (int)n)));
        }
        while (true) {
            return 0 + index.size();
        }
    }

    static final class RawResourceDescriptorBlock extends Entry
    {
        private final AssetFileDescriptor descriptor;

        public RawResourceDescriptorBlock(final AssetFileDescriptor descriptor, final int n, final int n2) {
            super(descriptor.getFileDescriptor(), n, n2);
            this.descriptor = descriptor;
        }

        @Override
        public final void close() throws IOException {
            this.descriptor.close();
        }
    }

    /**
     * Builds a new RawResourceSource for each context and path it is given.
     */
    public static final class RawResourceFactory extends SourceFactory
    {
        public RawResourceFactory() {
            super(null, null, 1);
        }

        @Override
        public final Source create(final Context context, final String s) throws IOException {
            return new RawResourceSource(context, s, (byte)0);
        }
    }
}
