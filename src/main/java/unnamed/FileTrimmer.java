/*
 * Deletes files from a directory until at most maxOpenSessions remain, taking them in the order
 * the comparator sorts them, so the comparator decides which files go first. The returned count is
 * files.length minus the delete calls made; a delete that returns false is still subtracted. For
 * example, 7 files with a limit of 4 deletes the first 3 sorted files and returns 4.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class FileTrimmer {
    private static final FilenameFilter acceptAllFilter = new FilenameFilter() {
        @Override
        public final boolean accept(File file, String str) {
            return true;
        }
    };

    static int trimFiles(File sessionPath, int maxOpenSessions, Comparator<File> comparator) {
        return trimFilesMatching(sessionPath, acceptAllFilter, maxOpenSessions, comparator);
    }

    static int trimFilesMatching(File sessionPath, FilenameFilter filenameFilter, int maxOpenSessions, Comparator<File> comparator) {
        File[] files = sessionPath.listFiles(filenameFilter);
        // listFiles gives null when the path is not a directory or cannot be read; that case
        // reports 0.
        if (files == null) {
            return 0;
        }
        int length = files.length;
        Arrays.sort(files, comparator);
        for (File file : files) {
            if (length <= maxOpenSessions) {
                break;
            }
            file.delete();
            length--;
        }
        return length;
    }
}
