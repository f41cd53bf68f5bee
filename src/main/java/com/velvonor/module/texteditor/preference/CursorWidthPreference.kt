/*
 * A list preference for cursor width, offering 1 to 6 sp, with labels such as "3 sp" and stored
 * values as bare numbers such as "3".
 */
package com.velvonor.module.texteditor.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class CursorWidthPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs) {
    init {
        val cursorWidthList: MutableList<CharSequence> = ArrayList()
        val cursorWidthValuesList: MutableList<CharSequence> = ArrayList()
        // Both lists are filled in the same loop, so each label shares its index with its value.
        for (i in 1..6) {
            cursorWidthList.add("$i sp")
            cursorWidthValuesList.add(i.toString())
        }
        entries = cursorWidthList.toTypedArray()
        entryValues = cursorWidthValuesList.toTypedArray()
    }
}
