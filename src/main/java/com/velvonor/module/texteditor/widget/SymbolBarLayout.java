/*
 * Fills this layout with one tappable text button per symbol from a newline-separated list, and
 * turns each tap into an insert-text edit action for the editor activity. Both constructors build
 * the buttons at once, so the symbol list is read when the view is created. Taps do nothing until
 * a listener is set, and that listener must be an ActivityCharListener, since onClick casts it to
 * reach the activity.
 */
package com.velvonor.module.texteditor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

import unnamed.ActivityCharListener;
import unnamed.AppPrefs;
import unnamed.EditAction;
import unnamed.EditActionType;
import unnamed.OnSymbolCharClickListener;

public class SymbolBarLayout extends LinearLayout implements View.OnClickListener {

    // The symbols.
    public String[] symbols;

    // The listener.
    public OnSymbolCharClickListener listener;

    public SymbolBarLayout(Context context) {
        super(context);
        setupSymbols();
    }

    public SymbolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSymbols();
    }

    // 初始化字符
    public final void setupSymbols() {
        final String str;
        if (isInEditMode()) {
            // During layout preview, this fixed list is used instead of reading the stored
            // preference.
            str = "{\n}\n<\n>\n,\n.\n;\n:\n'\n\"\n`";
        } else {
            str = AppPrefs.INSTANCE.preferences.getString("pref_symbol", AppPrefs.DEFAULT_SYMBOLS);
        }
        // split
        symbols = TextUtils.split(str, "\n");

        Context context = getContext();
        // An empty preference string splits into an empty array, so no buttons are added.
        if (symbols == null || symbols.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String symbol : symbols) {
            // Inflating without attaching applies this parent's layout params, while addView
            // attaches each button exactly once.
            TextView textView = (TextView) inflater.inflate(R.layout.te_symbol_item, this, false);
            textView.setText(symbol);
            textView.setOnClickListener(this);
            addView(textView);
        }
    }

    @Override
    public final void onClick(View v) {
        if (listener == null) {
            return;
        }
        String key = ((TextView) v).getText().toString();
        // A symbol saved as the two characters backslash and t inserts a real tab; backslash and n
        // inserts a newline.
        if ("\\t".equals(key)) {
            key = "\t";
        } else if ("\\n".equals(key)) {
            key = "\n";
        }
        TextEditorActivity activity = ((ActivityCharListener) listener).activity;
        if (key != null) {
            EditAction action = new EditAction(EditActionType.INSERT_TEXT);
            action.text = key;
            activity.handleEvent(action);
        }
    }

    // 设置按钮点击监听器
    public void setOnSymbolCharClickListener(OnSymbolCharClickListener listener) {
        // Passing null makes later taps do nothing.
        this.listener = listener;
    }
}
