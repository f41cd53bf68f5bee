package app.check;

/**
 * An item with a check mark.
 */
public class CheckableItem<T> {
    public final T data;
    public boolean checked;

    public CheckableItem(T data, boolean checked) {
        this.data = data;
        this.checked = checked;
    }
}
