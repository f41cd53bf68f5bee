/*
 * Drawer layout that pads its content container by the system bar insets and then consumes them,
 * so views below it receive no insets. Both child views are looked up once inflation finishes, and
 * the insets listener depends on contentContainer having been assigned there.
 */
package com.velvonor.module.texteditor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.velvonor.file.explorer.R
import drawer.BaseDrawerLayout

class TeDrawerLayout(context: Context, attrs: AttributeSet?) : BaseDrawerLayout(context, attrs) {

    lateinit var contentContainer: View

    lateinit var menuRecyclerView: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The request is serviced on a later layout pass, by which time the listener below is
        // installed.
        requestApplyInsets()
        contentContainer = findViewById<View>(R.id.content_container)!!
        menuRecyclerView = findViewById<View>(R.id.menuRecyclerView)!!
        ViewCompat.setOnApplyWindowInsetsListener(this) { _: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            contentContainer.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right,
                bottom = insets.bottom,
            )
            WindowInsetsCompat.CONSUMED
        }
    }
}
