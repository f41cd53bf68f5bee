package app.analyze2;

/**
 * One row of the analysis list. {@link #itemType}: 0 all files, 1 redundant, 2 repeat, 3 large,
 * 4 ad, 5 overview chart, 6 recent, 7 screenshots, 8 custom ad.
 */
public class CategoryItem {
    public final String title;
    public final String subtitle;
    public final int itemType;
    /** Gives the size text shown at the row's end; null for chart and ad rows. */
    public final ItemProvider provider;

    public CategoryItem(String title, ItemProvider provider, String subtitle, int itemType) {
        this.title = title;
        this.provider = provider;
        this.subtitle = subtitle;
        this.itemType = itemType;
    }

    public CategoryItem(int itemType) {
        this(null, null, null, itemType);
    }

    public interface ItemProvider {
        String getTitle();
    }
}
