/*
 * Runs BaseScanQuery's two-pass scan with type code 4, with an optional filter ANDed into both
 * passes.
 */
package media;

import androidx.appcompat.widget.b0_2;

import file.info.FileInfo;

import java.util.List;

public class DocumentScanQuery extends BaseScanQuery {

    public DocumentScanQuery() {
    }

    public DocumentScanQuery(b0_2 filter) {
        super(filter);
    }

    @Override
    public List<FileInfo> query() {
        return queryFiles(4);
    }
}
