/*
 * Builds the editor's menu table once, in a singleton. allActions lists every item in display
 * order, and the private constructor groups them into actionsByPosition, keeping that order within
 * each position. Readers such as MenuListAdapter take a group from the map instead of filtering
 * the list.
 */
package unnamed;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's menu. Items with an action type send it to the current tab; those of type NONE are
 * handled by TextEditorActivity.handleMenuItem itself.
 */
public final class MenuRegistry {
    public static final MenuRegistry INSTANCE = new MenuRegistry();

    /**
     * Arrays.asList gives a fixed-size list: items can be replaced but not added or removed. TOP
     * items carry toolbar icons, and MORE items pass 0 as the icon.
     */
    public final List<MenuAction> allActions = Arrays.asList(
            new MenuAction(R.id.m_undo, R.string.te_undo, R.drawable.ic_te_undo, EditActionType.UNDO, MenuPosition.TOP),
            new MenuAction(R.id.m_redo, R.string.te_redo, R.drawable.ic_te_redo, EditActionType.REDO, MenuPosition.TOP),
            new MenuAction(R.id.m_save, R.string.te_save, R.drawable.ic_te_save, EditActionType.SAVE, MenuPosition.TOP),
            new MenuAction(R.id.m_new, R.string.te_new, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_open, R.string.te_open, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_save_as, R.string.te_save_as, 0, EditActionType.SAVE_AS, MenuPosition.MORE),
            new MenuAction(R.id.m_save_all, R.string.te_save_all, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_close, R.string.te_close, 0, EditActionType.CLOSE, MenuPosition.MORE),
            new MenuAction(R.id.m_find, R.string.te_find, 0, EditActionType.FIND, MenuPosition.MORE),
            new MenuAction(R.id.m_goto_line, R.string.te_goto_line, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_wrap, R.string.te_convert_wrap_char, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_highlight, R.string.te_select_lang_to_highlight, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_theme, R.string.te_change_theme, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_readonly, R.string.te_readonly, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_encoding, R.string.te_reopen_with_encoding, 0, EditActionType.NONE, MenuPosition.MORE),
            new MenuAction(R.id.m_settings, R.string.te_settings, 0, EditActionType.NONE, MenuPosition.MORE));

    /**
     * EnumMap iterates in MenuPosition declaration order: TOP, then MORE.
     */
    public final Map<MenuPosition, List<MenuAction>> actionsByPosition = new EnumMap<>(MenuPosition.class);

    private MenuRegistry() {
        // Every position gets a list before any action is added. A position with no actions still
        // maps to a list, and the add below never meets a missing key.
        for (MenuPosition position : MenuPosition.values()) {
            actionsByPosition.put(position, new ArrayList<>());
        }
        for (MenuAction action : allActions) {
            // Each action goes into exactly one list. With the table above, TOP holds undo, redo
            // and save, and MORE holds the other 13.
            actionsByPosition.get(action.position).add(action);
        }
    }
}
