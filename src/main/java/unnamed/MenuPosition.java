package unnamed;

/** Where a menu action shows: on the toolbar, or in the menu drawer. */
public enum MenuPosition {
    TOP,
    MORE
}
