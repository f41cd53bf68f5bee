package app.data;

/**
 * A fixed number of slots filled by index; unfilled slots stay null. The app-details loader puts
 * one tab's data in each slot (0 general ... 9 requested permissions).
 */
public class EventWrapper {
    public final Object[] items;

    public EventWrapper(int size) {
        items = new Object[size];
    }

    public void setItem(int index, Object item) {
        items[index] = item;
    }

    public Object getItem(int index) {
        return items[index];
    }

    public int size() {
        return items.length;
    }
}
