/*
 * Lists the files of one non-media category by turning the category into a selection through
 * NonMediaDocumentsProvider and running the all-files scan with it. Three document categories also
 * run the document scan with the same filter, which neither scan modifies. Both results are merged
 * in a HashSet before being returned as a list.
 */
package media;

import androidx.appcompat.widget.b0_2;

import com.velvonor.file.explorer.provider.NonMediaDocumentsProvider;

import file.info.FileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NonMediaQuery extends BaseScanQuery {
    public final String category;

    public NonMediaQuery(String category) {
        this.category = category;
    }

    @Override
    public List<FileInfo> query() {
        System.currentTimeMillis();

        b0_2 filter = new b0_2(11, null);
        String categoryFilter = NonMediaDocumentsProvider.buildCategorySelection(true, category);
        filter.p = categoryFilter;

        // these categories are also looked up in the document scan
        HashSet<FileInfo> result = new HashSet<>();
        if ("document_other".equals(category) ||
                "document_txt".equals(category) ||
                "document_root".equals(category)) {
            result.addAll(new DocumentScanQuery(filter).query());
        }
        result.addAll(new AllFilesQuery(filter).query());

        System.currentTimeMillis();
        result.size();

        return new ArrayList<>(result);
    }
}
