package model;

import java.util.List;

/**
 * One group of the roots drawer: its kind, its title and its items.
 */
public class RootsGroup {
    public final int type;
    public final String title;
    public final List<Object> item;

    public RootsGroup(int type, String title, List<Object> item) {
        this.type = type;
        this.title = title;
        this.item = item;
    }
}
