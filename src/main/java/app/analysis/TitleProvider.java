/*
 * Formats a byte size from the shared AnalysisState each time a title is requested. classId 0
 * gives the root entry's size, used for all files; any other value gives the hash collector's
 * total, used for recent files.
 */
package app.analysis;

import app.analyze2.AnalysisState;
import app.analyze2.CategoryItem;
import app.files.FileUtils;

public final class TitleProvider implements CategoryItem.ItemProvider {
    public final int classId;
    public final AnalysisState state;

    public TitleProvider(AnalysisState analysisState, int classId) {
        this.classId = classId;
        this.state = analysisState;
    }

    @Override
    public final String getTitle() {
        switch (this.classId) {
            case 0:
                return FileUtils.formatSize(this.state.root.size);
            default:
                return FileUtils.formatSize(this.state.hashStats.totalSize);
        }
    }
}
