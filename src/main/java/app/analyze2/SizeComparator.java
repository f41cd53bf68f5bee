/*
 * Swapping the arguments of Long.compare gives descending order: sizes 10 and 30 sort as 30, 10.
 */
package app.analyze2;

import java.util.Comparator;

import app.scan.FileEntry;

/**
 * Orders entries by size, largest first.
 */
public class SizeComparator implements Comparator<FileEntry> {
    public SizeComparator(SizeCollector collector) {
    }

    @Override
    public int compare(FileEntry fileEntry, FileEntry t1) {
        return Long.compare(t1.size, fileEntry.size);
    }
}
