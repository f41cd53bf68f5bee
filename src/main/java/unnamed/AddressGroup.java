package unnamed;

/**
 * One group of an address card: a title and an address. Without an address the placeholder shows
 * instead, if the group asks to be shown when empty.
 */
public class AddressGroup {
    public final CharSequence title;
    public final CharSequence content;
    public final CharSequence placeholder;
    public final boolean showTitle;
    public final boolean showWhenEmpty;

    public AddressGroup(CharSequence title, CharSequence content, CharSequence placeholder,
                        boolean showTitle, boolean showWhenEmpty) {
        this.title = title;
        this.content = content;
        this.placeholder = placeholder;
        this.showTitle = showTitle;
        this.showWhenEmpty = showWhenEmpty;
    }
}
