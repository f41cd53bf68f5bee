/*
 * Runs BaseScanQuery's two-pass scan with type code 5 and no extra filter.
 */
package media;

import file.info.FileInfo;

import java.util.List;

public class VideoScanQuery extends BaseScanQuery {

    public VideoScanQuery() {
    }

    @Override
    public List<FileInfo> query() {
        return queryFiles(5);
    }
}
