/*
 * Supplies a category title as a formatted byte size, read from the shared AnalysisState each time
 * it is asked, so it reflects the totals at that moment. classId 0 reads the size collector's
 * total, and any other value reads the sorter's total.
 */
package app.analysis;

import app.analyze2.AnalysisState;
import app.analyze2.CategoryItem;
import app.files.FileUtils;

public final class SummaryProvider implements CategoryItem.ItemProvider {
    public final int classId;
    public final AnalysisState state;

    public SummaryProvider(AnalysisState analysisState, int classId) {
        this.classId = classId;
        this.state = analysisState;
    }

    @Override
    public final String getTitle() {
        switch (this.classId) {
            case 0:
                return FileUtils.formatSize(this.state.sizeStats.totalSize);
            default:
                return FileUtils.formatSize(this.state.sorter.totalSize);
        }
    }
}
