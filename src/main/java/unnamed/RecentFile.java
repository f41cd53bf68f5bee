package unnamed;

/** A row of recent_files: a file the editor had open, with its encoding and position. */
public final class RecentFile {
    public String path;
    public String encoding;
    public int line;
    public int column;
}
