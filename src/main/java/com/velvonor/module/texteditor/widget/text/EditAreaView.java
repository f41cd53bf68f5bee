package com.velvonor.module.texteditor.widget.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPrefs;
import unnamed.EditorMessage;
import unnamed.EditorTheme;
import unnamed.EditorThemes;
import unnamed.HighlightMode;

/**
 * The editor's edit area: the text of one tab, held and edited in Java. It answers the calls the
 * editor makes (search, insets, read-only, highlight mode, theme), shows the editor settings (font
 * size, cursor width, highlighting) and tells its listener of every edit and cursor move.
 */
public final class EditAreaView extends AppCompatEditText {

    /** The tab that owns this area. */
    public interface EditorListener {
        /** One edit: at start, removed was replaced by inserted. */
        void onTextEdited(int start, String removed, String inserted);

        void onCursorMoved(int line, int column);
    }

    private static final Pattern TOKENS = Pattern.compile("\"(?:[^\"\\\\\\n]|\\\\.)*\"|'(?:[^'\\\\\\n]|\\\\.)*'|\\b\\d+(?:\\.\\d+)?\\b");

    public EditorListener editorListener;
    public HighlightMode mode = HighlightMode.TEXT;
    public EditorTheme theme;
    public boolean readOnly;
    public boolean highlightEnabled;
    /** The matches of the last search, as start offsets, and the one selected. */
    public final List<Integer> searchResults = new ArrayList<>();
    public int searchIndex = -1;
    public int searchLength;
    private final int basePaddingBottom;
    /** True while the text is set or changed by the editor itself, not by the user. */
    private boolean settingText;
    private String removedText;

    public EditAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingBottom = getPaddingBottom();
        // Read-only refuses every edit that does not come from the editor itself.
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
                readOnly && !settingText ? dest.subSequence(dstart, dend) : null});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removedText = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inserted = s.subSequence(start, start + count).toString();
                // Any change of the text moves the matches: the last search no longer holds.
                if (!inserted.equals(removedText)) {
                    clearSearchResult();
                }
                // An edit that read-only refused leaves the text as it was: nothing to report.
                if (!settingText && editorListener != null && !inserted.equals(removedText)) {
                    editorListener.onTextEdited(start, removedText, inserted);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlight();
            }
        });
        AppPrefs prefs = AppPrefs.INSTANCE;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(prefs.preferences.getString("pref_font_size", "14")));
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            int width = Integer.parseInt(prefs.preferences.getString("pref_cursor_width", "2"));
            cursor.setSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, width, getResources().getDisplayMetrics()), 1);
            cursor.setColor(getCurrentTextColor());
            setTextCursorDrawable(cursor);
        }
        highlightEnabled = prefs.preferences.getBoolean("pref_enable_highlight", true);
        int themeIndex = prefs.preferences.getInt("pref_current_theme", -1);
        applyTheme(EditorThemes.LIST[themeIndex < 0 || themeIndex >= EditorThemes.LIST.length ? 0 : themeIndex]);
    }

    /** Sets the text as loaded, without reporting it as an edit. Read-only does not refuse it. */
    public void setTextQuiet(CharSequence text) {
        settingText = true;
        try {
            setText(text);
        } finally {
            settingText = false;
        }
    }

    /** Replaces start..end with text as the editor's own change (undo, redo), selecting after it. */
    public void replaceQuiet(int start, int end, String text) {
        settingText = true;
        try {
            getText().replace(start, end, text);
        } finally {
            settingText = false;
        }
        setSelection(start + text.length());
    }

    /** Replaces the selection with text, as typing does. False when read-only. */
    public boolean insertText(String text) {
        if (readOnly) {
            return false;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, text);
        return true;
    }

    public String getModeName() {
        return mode.name;
    }

    public void setMode(HighlightMode mode) {
        this.mode = mode;
        highlight();
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        highlight();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        setShowSoftInputOnFocus(!readOnly);
    }

    public void setContextMenuCallback(ActionMode.Callback callback) {
        if (callback != null) {
            setCustomSelectionActionModeCallback(callback);
        }
    }

    public void applyTheme(EditorTheme theme) {
        this.theme = theme;
        setBackgroundColor(theme.background);
        setTextColor(theme.foreground);
        highlight();
    }

    /** Moves the cursor to the start of a line, counted from 1; past the end means the last line. */
    public int gotoLine(int line) {
        String text = getText().toString();
        int offset = 0;
        int current = 1;
        while (current < line) {
            int next = text.indexOf('\n', offset);
            if (next < 0) {
                break;
            }
            offset = next + 1;
            current++;
        }
        setSelection(offset);
        return current;
    }

    /** Moves the cursor to a line and column, both counted from 1, within the text. */
    public void gotoLineColumn(int line, int column) {
        gotoLine(line);
        int start = getSelectionStart();
        String text = getText().toString();
        int end = text.indexOf('\n', start);
        setSelection(Math.min(start + Math.max(0, column - 1), end < 0 ? text.length() : end));
    }

    /** Marks every match of query (ignoring case) and selects the first at or after the cursor. */
    public int find(String query) {
        clearSearchResult();
        if (query.isEmpty()) {
            return 0;
        }
        String text = getText().toString().toLowerCase(Locale.ROOT);
        String needle = query.toLowerCase(Locale.ROOT);
        int cursor = Math.max(0, getSelectionStart());
        for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + needle.length())) {
            if (searchIndex < 0 && i >= cursor) {
                searchIndex = searchResults.size();
            }
            searchResults.add(i);
            getText().setSpan(new SearchSpan(theme.match), i, i + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        searchLength = needle.length();
        if (searchResults.isEmpty()) {
            return 0;
        }
        if (searchIndex < 0) {
            searchIndex = 0;
        }
        selectMatch();
        return searchResults.size();
    }

    private void selectMatch() {
        int start = searchResults.get(searchIndex);
        setSelection(start, start + searchLength);
    }

    private void clearSearchResult() {
        for (SearchSpan span : getText().getSpans(0, getText().length(), SearchSpan.class)) {
            getText().removeSpan(span);
        }
        searchResults.clear();
        searchIndex = -1;
    }

    /**
     * What the editor's script answered in the web editor: clearSearchResult, moveSearchResult
     * (forward; answers the selected match's index) and setInsets.
     */
    public void callJs(String name, Map params, ValueCallback<String> callback) {
        String result = null;
        if ("clearSearchResult".equals(name)) {
            clearSearchResult();
        } else if ("moveSearchResult".equals(name)) {
            if (!searchResults.isEmpty()) {
                int step = Boolean.TRUE.equals(params.get("forward")) ? 1 : -1;
                searchIndex = (searchIndex + step + searchResults.size()) % searchResults.size();
                selectMatch();
                if (Boolean.TRUE.equals(params.get("focusEditor"))) {
                    requestFocus();
                }
            }
            result = String.valueOf(searchIndex);
        } else if ("setInsets".equals(name)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + ((Number) params.get("bottom")).intValue());
        }
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }

    public void sendMessage(EditorMessage message) {
        callJs(message.name, message.params, null);
    }

    /** Colours strings and numbers when highlighting is on and the mode is a language. */
    private void highlight() {
        Editable text = getText();
        if (text == null || theme == null) {
            return;
        }
        for (HighlightSpan span : text.getSpans(0, text.length(), HighlightSpan.class)) {
            text.removeSpan(span);
        }
        if (!highlightEnabled || mode == HighlightMode.TEXT) {
            return;
        }
        Matcher matcher = TOKENS.matcher(text);
        while (matcher.find()) {
            int color = matcher.group().charAt(0) == '"' || matcher.group().charAt(0) == '\'' ? theme.string : theme.number;
            text.setSpan(new HighlightSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (editorListener != null && selStart >= 0) {
            CharSequence text = getText();
            int line = 1;
            int lineStart = 0;
            for (int i = 0; i < selStart && i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                    lineStart = i + 1;
                }
            }
            editorListener.onCursorMoved(line, selStart - lineStart + 1);
        }
    }

    /** A highlighted token. */
    public static final class HighlightSpan extends ForegroundColorSpan {
        public HighlightSpan(int color) {
            super(color);
        }
    }

    /** A search match. */
    public static final class SearchSpan extends BackgroundColorSpan {
        public SearchSpan(int color) {
            super(color == 0 ? Color.YELLOW : color);
        }
    }
}
