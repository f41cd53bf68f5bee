package unnamed;

import android.view.View;

/** The views of a list screen's layout: the root, its empty view, its progress bar and its list (kind 11: the bucket screen). */
public final class GenericBinding {
    public final View root;
    public final View empty;
    public final View progressBar;
    public final View recyclerView;
    public final int kind;

    public GenericBinding(View root, View empty, View progressBar, View recyclerView, int kind) {
        this.root = root;
        this.empty = empty;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.kind = kind;
    }
}
