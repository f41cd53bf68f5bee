/*
 * Builds the editor's Compose screens and the dialogs they open. Colours come from theme
 * attributes through themeColor. The search bar reads the activity's search state and delays each
 * search through the activity's handler. The encoding list sends a reopen action to the activity.
 * The settings screen reads and writes AppPrefs preferences and rebuilds itself after each change
 * by bumping a counter that serves as a key.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.preference.ListPreference
import com.velvonor.file.explorer.R
import com.velvonor.module.texteditor.preference.CursorWidthPreference
import com.velvonor.module.texteditor.preference.FontSizePreference
import com.velvonor.module.texteditor.preference.SymbolBarPreference
import com.velvonor.module.texteditor.ui.TextEditorActivity
import java.nio.charset.Charset

/** The editor's Compose content: its search bar, the encoding list and the settings screen. */

private fun themeColor(context: Context, attr: Int): Color {
    // When the attribute resolves to a resource, the colour is read through getColor by its id.
    // Otherwise the raw data is the colour itself, and an unresolved attribute leaves data at 0, a
    // fully transparent colour.
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return Color(if (value.resourceId != 0) context.getColor(value.resourceId) else value.data)
}

/** A tappable word, as the editor's bars and lists show their actions. */
@Composable
private fun Action(text: String, color: Color, onClick: () -> Unit) {
    // Because clickable comes before padding, the 12 dp around the word is part of the tap target.
    BasicText(
        text,
        Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 12.dp),
        style = TextStyle(color = color, fontSize = 14.sp)
    )
}

/**
 * The search bar while a search state is set: the query (searched once typing pauses), "n/m", and
 * previous, next and close.
 */
@Composable
fun EditorSearchBar(activity: TextEditorActivity) {
    // While no search state is set, the composable returns before emitting anything, so no bar is
    // shown.
    val state = activity.searchState.value as SearchState? ?: return
    val color = themeColor(LocalContext.current, android.R.attr.textColorPrimary)
    // The query is taken from the state only on first composition, so later changes to state.query
    // do not overwrite what is being typed.
    var query by remember { mutableStateOf(state.query) }
    Row(
        Modifier.fillMaxWidth().background(themeColor(LocalContext.current, android.R.attr.colorBackground)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each keystroke calls cancelPending and then stores the new task in pendingRunnable
        // before posting it. That lets the next keystroke find it, and a text is searched only 300
        // ms after it was typed.
        BasicTextField(
            value = query,
            onValueChange = {
                query = it
                activity.cancelPending()
                val task = PendingSearchTask(activity, it)
                activity.pendingRunnable = task
                activity.handler.postDelayed(task, 300L)
            },
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            singleLine = true,
            textStyle = TextStyle(color = color, fontSize = 16.sp)
        )
        // The 0-based index is shown 1-based: current 0 of 5 reads "1/5", and a total of 0 reads
        // "0/0" rather than "1/0".
        BasicText(if (state.total == 0) "0/0" else "${state.current + 1}/${state.total}", style = TextStyle(color = color))
        Action(stringResource(R.string.te_find_previous), color) { activity.moveSearchResult(false) }
        Action(stringResource(R.string.te_find_next), color) { activity.moveSearchResult(true) }
        Action(stringResource(R.string.te_close), color) { activity.clearSearch(true) }
    }
}

/** The encodings a tab can be reopened with. */
val EDITOR_ENCODINGS = listOf(
    "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "US-ASCII", "ISO-8859-1", "windows-1252",
    "GBK", "GB18030", "Big5", "Shift_JIS", "EUC-JP", "EUC-KR", "KOI8-R", "windows-1251"
)

/** The reopen-with-encoding dialog's list: a tap reopens the current tab in it and closes the dialog. */
@Composable
fun EncodingList(choice: EncodingChoice, dialog: kotlin.jvm.internal.Ref.ObjectRef<*>, activity: TextEditorActivity) {
    val color = themeColor(LocalContext.current, android.R.attr.textColorPrimary)
    val current = activity.getCurrentEditor()?.document?.encoding
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // Names this runtime's Charset cannot handle are left out of the list rather than failing
        // once chosen.
        for (name in EDITOR_ENCODINGS.filter { Charset.isSupported(it) }) {
            // A null current encoding, with no tab or none set yet, marks no entry, because equals
            // against null is false.
            BasicText(
                if (name.equals(current, ignoreCase = true)) "$name  ✓" else name,
                Modifier.fillMaxWidth().clickable {
                    // The dialog is read as a nullable Dialog, so a tap before it is stored only
                    // skips the dismiss; the action is still sent.
                    choice.encoding = name
                    (dialog.element as Dialog?)?.dismiss()
                    // The chosen name travels as the action's payload for handleEvent to reopen
                    // the tab with.
                    val action = EditAction(EditActionType.REOPEN_WITH_ENCODING)
                    action.payload = name
                    activity.handleEvent(action)
                }.padding(horizontal = 24.dp, vertical = 12.dp),
                style = TextStyle(color = color, fontSize = 16.sp)
            )
        }
    }
}

/** One setting: its name, and its value under it; a tap changes it. */
@Composable
private fun SettingRow(title: String, value: String, color: Color, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        BasicText(title, style = TextStyle(color = color, fontSize = 16.sp))
        BasicText(value, style = TextStyle(color = color.copy(alpha = 0.7f), fontSize = 14.sp))
    }
}

/** Picks one of a list preference's entries in a dialog and stores its value under key. */
private fun choose(context: Context, title: Int, preference: ListPreference, key: String, default: String, done: () -> Unit) {
    val prefs = AppPrefs.INSTANCE.preferences
    val values = preference.entryValues
    // If the stored value matches no entry, checked is -1 and no item starts selected.
    val checked = values.indexOfFirst { it.toString() == prefs.getString(key, default) }
    // The value at the tapped index is stored, not its shown entry text. The dialog is then
    // dismissed before done lets the screen rebuild.
    AlertDialog.Builder(context).setTitle(title)
        .setSingleChoiceItems(preference.entries, checked) { dialog, which ->
            prefs.edit().putString(key, values[which].toString()).apply()
            dialog.dismiss()
            done()
        }
        .setNegativeButton(R.string.te_cancel, null)
        .show()
}

/**
 * The editor's settings: font size (9-32 sp), cursor width (1-6 sp), the symbol bar's symbols
 * (one a line; blank lines and spaces around them dropped), highlighting, and reopening the last
 * files.
 */
@Composable
fun EditorSettings(context: Context) {
    val prefs = AppPrefs.INSTANCE.preferences
    val color = themeColor(context, android.R.attr.textColorPrimary)
    // Preferences read during composition are not observable state, so nothing would recompose on
    // its own. Instead, changed bumps version, and key(version) discards and rebuilds the whole
    // column, so every row reads the preferences afresh.
    var version by remember { mutableStateOf(0) }
    val changed: () -> Unit = { version++ }
    val on = stringResource(R.string.te_on)
    val off = stringResource(R.string.te_off)
    // Built again after each change, so that it shows at once.
    key(version) { Column(
        Modifier.fillMaxSize().background(themeColor(context, android.R.attr.colorBackground)).verticalScroll(rememberScrollState())
    ) {
        // Font size and cursor width are stored as strings, "14" and "2" by default. The
        // preference objects are built only to supply the choice lists.
        SettingRow(stringResource(R.string.te_font_size), "${prefs.getString("pref_font_size", "14")} sp", color) {
            choose(context, R.string.te_font_size, FontSizePreference(context), "pref_font_size", "14", changed)
        }
        SettingRow(stringResource(R.string.te_cursor_width), "${prefs.getString("pref_cursor_width", "2")} sp", color) {
            choose(context, R.string.te_cursor_width, CursorWidthPreference(context, null), "pref_cursor_width", "2", changed)
        }
        val symbols = prefs.getString("pref_symbol", AppPrefs.DEFAULT_SYMBOLS)!!
        // Newlines are shown as spaces, so the one-a-line list fits the summary line.
        SettingRow(stringResource(R.string.te_symbols), symbols.replace('\n', ' '), color) {
            val input = EditText(context)
            input.setText(symbols)
            AlertDialog.Builder(context).setTitle(R.string.te_symbols).setView(input)
                .setPositiveButton(R.string.te_ok) { _, _ ->
                    val preference = SymbolBarPreference(context, null)
                    // The typed text goes through SymbolBarPreference's text setter and is read
                    // back, so whatever that setter makes of it is what gets saved.
                    preference.text = input.text.toString()
                    prefs.edit().putString("pref_symbol", preference.text).apply()
                    changed()
                }
                .setNegativeButton(R.string.te_cancel, null)
                .show()
        }
        val highlight = prefs.getBoolean("pref_enable_highlight", true)
        SettingRow(stringResource(R.string.te_enable_highlight), if (highlight) on else off, color) {
            // Each toggle writes the opposite of the value read in this composition. The rebuild
            // then makes the next tap read the new value.
            prefs.edit().putBoolean("pref_enable_highlight", !highlight).apply()
            changed()
        }
        val remember = prefs.getBoolean("pref_remember_last_opened_files", true)
        SettingRow(stringResource(R.string.te_remember_files), if (remember) on else off, color) {
            prefs.edit().putBoolean("pref_remember_last_opened_files", !remember).apply()
            changed()
        }
    } }
}
