package app.model;

/**
 * A directory listing prefetched for a list page; marked handled once the page has taken it.
 */
public class DirectoryResult {
    public boolean handled;
}
