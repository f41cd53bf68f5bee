package media;

import androidx.appcompat.widget.b0_2;

import file.info.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class PathScanQuery extends BaseScanQuery {
    public final int scanType;
    public final String path;

    public PathScanQuery(int type, String path) {
        this.scanType = type;
        this.path = path;
    }

    @Override
    public List<FileInfo> query() {
        // Only direct children match: stripping the name leaves the directory plus "/", e.g.
        // "/sdcard/Music/a.mp3" with name "a.mp3" matches path "/sdcard/Music".
        b0_2 q = new b0_2(11, null);
        // the directory is bound as an argument so quotes in it cannot break the query
        q.f("substr(path,1,length(path)-length(name)) = ?", new String[]{path + "/"}, "and");
        List<FileInfo> ret = new ArrayList<>();
        // No hidden-file conditions and no set, so every row returned by the scan is kept.
        scan(scanType, q, ret);
        return ret;
    }
}
