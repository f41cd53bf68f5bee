/*
 * Runs BaseScanQuery's two-pass scan with type code 1000, with the filter given here ANDed into
 * both passes.
 */
package media;

import androidx.appcompat.widget.b0_2;

import file.info.FileInfo;

import java.util.List;

public class AllFilesQuery extends BaseScanQuery {

    public AllFilesQuery(b0_2 filter) {
        super(filter);
    }

    @Override
    public List<FileInfo> query() {
        return queryFiles(1000);
    }
}
