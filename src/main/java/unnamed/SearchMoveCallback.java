/*
 * The edit area answers with the selected match's index as a string. The activity's search state
 * is then replaced with a new state that keeps the same query and total but holds that index.
 */
package unnamed;

import android.webkit.ValueCallback;

import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** The edit area's answer to moveSearchResult: the selected match, which the search bar shows. */
public final class SearchMoveCallback implements ValueCallback<String> {
    public final int kind;
    public final TextEditorActivity activity;
    public final EditorTab editor;

    public SearchMoveCallback(int kind, TextEditorActivity activity, EditorTab editor) {
        this.kind = kind;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onReceiveValue(String index) {
        SearchState state = activity.getSearchState();
        // With no current search, or a null answer, the search bar keeps what it already shows.
        if (state != null && index != null) {
            activity.setSearchState(new SearchState(state.query, Integer.parseInt(index), state.total));
        }
    }
}
