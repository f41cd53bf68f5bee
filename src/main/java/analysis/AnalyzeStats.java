package analysis;

/**
 * Totals of one app analysis run, shown in the result header.
 */
public class AnalyzeStats {
    public int appCount;
    public int userCount;
    public int systemCount;
    public int enabledCount;
    public int disabledCount;
    /** Bytes of all the analysed APKs. */
    public long totalSize;
}
