/*
 * A text preference whose stored value is read back as one symbol per line, with blank lines
 * removed and each line trimmed.
 */
package com.velvonor.module.texteditor.preference

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.preference.EditTextPreference

class SymbolBarPreference(context: Context, attrs: AttributeSet?) : EditTextPreference(context, attrs) {
    override fun getText(): String? {
        val symbols = TextUtils.split(super.getText(), "\n")
        val b = StringBuilder()
        for (symbol in symbols) {
            // Trimming every char up to a space also strips tabs and \r; for example " a \n\n b"
            // reads back as "a\nb".
            val s = symbol.trim { it <= ' ' }
            if (s.isEmpty()) continue

            // A newline is added only between kept symbols, so the result never starts or ends
            // with one.
            if (b.isNotEmpty()) b.append("\n")
            b.append(s)
        }
        return b.toString();
    }
}
