/*
 * A list preference for editor font size, offering 9 to 32 sp, with labels such as "12 sp" and
 * stored values as bare numbers such as "12". All four constructors pass their arguments to the
 * matching ListPreference constructor and then build the same entries, so a change to the range or
 * the label format must be made in each of them.
 */
package com.velvonor.module.texteditor.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class FontSizePreference : ListPreference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val fontSizeList: MutableList<CharSequence> = ArrayList()
        val fontSizeValuesList: MutableList<CharSequence> = ArrayList()
        // The inclusive range gives 24 entries; i = 9 adds the label "9 sp" at index 0 and the
        // value "9" at the same index.
        for (i in 9..32) {
            fontSizeList.add("$i sp")
            fontSizeValuesList.add(i.toString())
        }
        entries = fontSizeList.toTypedArray()
        entryValues = fontSizeValuesList.toTypedArray()
    }

    /**
     * Same list as above, built after the three-argument super constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val fontSizeList: MutableList<CharSequence> = ArrayList()
        val fontSizeValuesList: MutableList<CharSequence> = ArrayList()
        for (i in 9..32) {
            fontSizeList.add("$i sp")
            fontSizeValuesList.add(i.toString())
        }
        entries = fontSizeList.toTypedArray()
        entryValues = fontSizeValuesList.toTypedArray()
    }

    /**
     * Same list, built for inflation from XML with attributes only.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val fontSizeList: MutableList<CharSequence> = ArrayList()
        val fontSizeValuesList: MutableList<CharSequence> = ArrayList()
        for (i in 9..32) {
            fontSizeList.add("$i sp")
            fontSizeValuesList.add(i.toString())
        }
        entries = fontSizeList.toTypedArray()
        entryValues = fontSizeValuesList.toTypedArray()
    }

    /**
     * Same list, built for creation in code.
     */
    constructor(context: Context) : super(context) {
        val fontSizeList: MutableList<CharSequence> = ArrayList()
        val fontSizeValuesList: MutableList<CharSequence> = ArrayList()
        for (i in 9..32) {
            fontSizeList.add("$i sp")
            fontSizeValuesList.add(i.toString())
        }
        entries = fontSizeList.toTypedArray()
        entryValues = fontSizeValuesList.toTypedArray()
    }
}
