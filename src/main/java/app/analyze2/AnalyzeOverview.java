/*
 * Sorts reported file sizes into six buckets and turns the totals into (value, label) pairs for
 * display. The constructor fills extensionToCategory from the PathConstants lists. Each
 * onSizeAdded looks up the entry's type with FileUtils.getMimeType, adds the size to a bucket
 * through addSize and rebuilds categoryEntries with refresh. Anything unmatched lands in the last
 * bucket.
 */
package app.analyze2;

import android.util.Pair;

import com.velvonor.file.explorer.R;

import app.analyze.AnalyzeHost;
import app.analyze.PathConstants;
import app.files.FileUtils;
import app.scan.FileEntry;
import app.scan.FileEntry.FileListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyzeOverview implements FileListener {

    /**
     * Index i of categoryColors, categoryLabels and categorySizes is the same category.
     * mapExtensions uses 0 to 4 and the last slot collects everything else, so the three arrays
     * must stay the same length.
     */
    public static final int[] categoryColors = new int[]{R.color.md_blue_400, R.color.md_deep_purple_400,
            R.color.md_deep_orange_400, R.color.md_pink_400, R.color.md_green_400,
            R.color.md_blue_grey_400};
    public static final String[] categoryLabels = new String[]{
            AnalyzeHost.getString(R.string.fa_root_images) + " ",
            AnalyzeHost.getString(R.string.fa_root_videos) + " ",
            AnalyzeHost.getString(R.string.fa_root_audio) + " ",
            AnalyzeHost.getString(R.string.fa_root_documents) + " ",
            AnalyzeHost.getString(R.string.fa_root_apk) + " ",
            AnalyzeHost.getString(R.string.fa_others) + " "
    };
    public final long[] categorySizes = new long[categoryColors.length];

    public final List<Pair<Float, String>> categoryEntries = new ArrayList<>();

    public final Map<String, Integer> extensionToCategory = new HashMap<>();

    public AnalyzeOverview() {
        Arrays.fill(categorySizes, 0);
        mapExtensions(PathConstants.imageTypes, 0);
        mapExtensions(PathConstants.videoTypes, 1);
        mapExtensions(PathConstants.audioTypes, 2);
        mapExtensions(PathConstants.documentTypes, 3);
        mapExtensions(PathConstants.apkTypes, 4);
    }

    public final void mapExtensions(String content, int value) {
        String[] exts = content.split("\n");
        for (String ext : exts) {
            if (ext.contains("*")) {
                int pos = ext.indexOf("/");
                if (pos > -1) {
                    ext = ext.substring(0, pos);
                    extensionToCategory.put(ext, value);
                }
            } else {
                extensionToCategory.put(ext, value);
            }
        }
    }

    public final void addSize(double size, String extension) {
        Integer type = extensionToCategory.get(extension);
        if (type == null || type < 0) {
            int pos = extension.indexOf("/");
            if (pos > -1) {
                extension = extension.substring(0, pos);
                type = extensionToCategory.get(extension);
            }
        }
        if (type == null || type < 0) {
            type = categorySizes.length - 1;
        }
        categorySizes[type] += size;
    }

    public void refresh() {
        long total = 0;
        for (long s : categorySizes) {
            total += s;
        }

        // Locking the list means readers that also lock categoryEntries see all six pairs, never a
        // half-cleared list.
        synchronized (categoryEntries) {
            categoryEntries.clear();
            for (int i = 0; i < categorySizes.length; i++) {
                StringBuilder builder = new StringBuilder(categoryLabels[i]);
                builder.append(" ");
                builder.append(FileUtils.formatSize(categorySizes[i]));
                categoryEntries.add(new Pair<>(
                        (float) categorySizes[i], builder.toString()));
            }
        }
    }

    @Override
    public void onSizeAdded(long size, boolean isDone, FileEntry entry) {
        addSize(size, FileUtils.getMimeType(entry.name));
        if (isDone) {
            entry.listeners.remove(this);
        }
        refresh();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (long size : categorySizes) {
            builder.append(FileUtils.formatSize(size)).append(",");
        }
        return "AnalyzeOverview{sizeData=" + builder.toString() + '}';
    }
}
