/*
 * Orders Files by type only, never by name or date.
 */
package com.minevan.melodyengineer;

import java.io.File;
import java.util.Comparator;

/**
 * Puts folders before files and ranks everything else equal, so a stable sort keeps the order
 * within each group.
 */
class FileComparator implements Comparator<File> {

    FileComparator(Browser b) {
    }

    @Override
    public int compare(File a, File b) {
        // Two folders or two files give 0; otherwise the folder gives -1 and sorts first.
        if (a.isDirectory() == b.isDirectory()) {
            return 0;
        }
        return a.isDirectory() ? -1 : 1;
    }
}
