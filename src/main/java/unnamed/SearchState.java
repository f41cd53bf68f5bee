package unnamed;

/** The search bar's state: the query, its matches in the current tab and the selected one (from 0). */
public final class SearchState {
    public final String query;
    public final int current;
    public final int total;

    public SearchState(String query, int current, int total) {
        this.query = query;
        this.current = current;
        this.total = total;
    }
}
