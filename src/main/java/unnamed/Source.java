package unnamed;

import android.content.Context;
import android.util.Pair;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for sources of indexed data entries.
 */
public abstract class Source {

    protected Source() {
    }

    /**
     * Parses the table of contents of a file.
     *
     * <param name="s">The stream to read from.</param>
     * <param name="nameLength">The length of the file names to read.</param>
     */
    static List<Pair<Integer, Integer>> readIndex(InputStream s, int nameLength) throws IOException {
        CharsetDecoder ascii = Charset.forName("ASCII").newDecoder();
        // The header is 8 hexadecimal characters that give the entry count. For example,
        // "0000000a" means 10 entries.
        long fileCountHex = Long.parseLong(Source.readAscii(s, 8, ascii), 16);
        List<Pair<Integer, Integer>> entries = new ArrayList<>((int) fileCountHex);
        for (int i = 0; i < fileCountHex; i++) {
            /*
             * Each entry is a base-26 name of nameLength characters, padded with
             * leading spaces, followed by the offset as 8 hexadecimal characters.
             */
            String nameStr = Source.readAscii(s, nameLength, ascii);
            int index = 0;
            // Leading spaces are only padding. Removing them lets shorter names be parsed as the
            // low-order digits.
            while (index < nameStr.length() && nameStr.charAt(index) == ' ')
                index++;
            nameStr = nameStr.substring(index);
            // Offsets are read as 8 hexadecimal characters and narrowed to int.
            long offsetHex = Long.parseLong(Source.readAscii(s, 8, ascii), 16);
            int nameNum = parseBase26(nameStr, nameStr.length());
            entries.add(new Pair<>(nameNum, (int) offsetHex));
        }
        return entries;
    }

    private static String readAscii(InputStream stream, int numChars, CharsetDecoder decoder) throws IOException {
        // For ASCII this is one byte per character, so numChars bytes are read. Reads are repeated
        // until the buffer is full or the stream ends.
        byte[] buf = new byte[Math.round(numChars / decoder.averageCharsPerByte())];
        int off = 0;
        while (off < buf.length) {
            int r = stream.read(buf, off, buf.length - off);
            if (r < 0)
                break;
            off += r;
        }
        return new String(buf, "ASCII");
    }

    /**
     * Parses the given base-26 number.
     *
     * <param name="str">The string to parse.</param>
     * <param name="length">The length of the number to parse. The remaining characters are treated as zeroes.</param>
     */
    public static int parseBase26(String str, int length) {
        int oom = 1;
        // oom starts at 26^(length-1), the place value of the first digit. For length 3 that is
        // 676.
        for (int i = 1; i < length; i++) {
            oom *= 26;
        }
        int n = 0;
        for (int i = 0; i < str.length(); i++) {
            // 'a' is 97, so "a" counts as 0 and "z" as 25. Each digit is worked from the left. For
            // example, "bc" with length 2 gives 1*26 + 2 = 28. A name shorter than length is
            // scaled as if it had trailing zeroes, since oom starts from length.
            n += (str.charAt(i) - 97) * oom;
            oom /= 26;
        }
        return n;
    }

    /**
     * Opens a stream to the given file entry.
     *
     * <param name="index">The index of the entry to open a stream to.</param>
     * <returns>A stream opened to the given file, or null if there is no such entry.</returns>
     */
    public abstract InputStream openStream(int index) throws IOException;

    /**
     * Determines whether an entry exists with the given index.
     *
     * <param name="index">The index to check.</param>
     * <returns>Whether this entry exists.</returns>
     */
    public abstract boolean hasEntry(int index);

    /**
     * Gets a file descriptor and the offset and length in that file.
     *
     * <param name="index">The index of the entry to open a stream to.</param>
     * <returns>The entry, or null if there is no such entry.</returns>
     */
    public abstract Entry getFileEntry(int index) throws IOException;

    /**
     * Provides access to instances of the Source class.
     */
    public static abstract class SourceFactory {
        final String name;

        final MediaCacheLoader.CacheResult config;

        /**
         * The file kind
         */
        final int kind;

        /**
         * Initializes a new instance of the SourceFactory class.
         *
         * <param name="name">The name of the source.</param>
         * <param name="config">The game configuration.</param>
         * <param name="kind">The file kind.</param>
         */
        SourceFactory(String name, MediaCacheLoader.CacheResult config, int kind) {
            this.name = name;
            this.config = config;
            this.kind = kind;
        }

        /**
         * Creates an instance of the Source class.
         *
         * <param name="context">The application context.</param>
         * <param name="pathFilter">The file path filter.</param>
         * <returns>The new Source.</returns>
         */
        public abstract Source create(Context context, String pathFilter) throws IOException;
    }

    /**
     * A single file entry in a Source.
     */
    public static abstract class Entry {
        public final FileDescriptor fd;
        public final int offset;
        public final int length;
        /**
         * This is set only by FileSource and holds the absolute path of the source file.
         */
        String path;

        /**
         * Initializes a new instance of the Entry class.
         *
         * <param name="fd">The file descriptor.</param>
         * <param name="offset">The offset of the entry in the file.</param>
         * <param name="length">The length of the entry within the file.</param>
         */
        public Entry(final FileDescriptor fd, final int offset, final int length) {
            this.fd = fd;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public String toString() {
            return "{" + fd.toString() + ", " + Integer.toString(offset) + ", " + Integer.toString(length) + "}";
        }

        /**
         * This releases whatever resource keeps fd valid.
         */
        public abstract void close() throws IOException;
    }
}
