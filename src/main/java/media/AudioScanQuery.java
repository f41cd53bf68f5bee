/*
 * Runs BaseScanQuery's two-pass scan with type code 6 and no extra filter.
 */
package media;

import file.info.FileInfo;

import java.util.List;

public class AudioScanQuery extends BaseScanQuery {

    public AudioScanQuery() {
    }

    @Override
    public List<FileInfo> query() {
        return queryFiles(6);
    }
}
