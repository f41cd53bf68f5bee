package unnamed;

/** One menu item of the editor: its id, title, icon, the action it sends and where it shows. */
public final class MenuAction {
    public final int itemId;
    public final int title;
    public final int icon;
    public final EditActionType actionType;
    public final MenuPosition position;

    public MenuAction(int itemId, int title, int icon, EditActionType actionType, MenuPosition position) {
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
        this.actionType = actionType;
        this.position = position;
    }
}
