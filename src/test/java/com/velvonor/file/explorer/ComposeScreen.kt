/*
 * Finds the Compose root inside an activity's view tree and flattens its unmerged semantics tree
 * into a depth-first list, which both queries read. texts gathers every text that any node
 * carries. click runs the click action of the first node that shows the given text and can be
 * clicked. Each call rebuilds the list, so it sees the content as it stands at that moment.
 */
package com.velvonor.file.explorer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Reads and taps an activity's Compose content through its semantics, as a person reads and taps it. */
object ComposeScreen {
    @JvmStatic
    fun texts(activity: Activity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @JvmStatic
    fun click(activity: Activity, text: String) {
        // first throws when no node matches, so a text that is missing or not clickable fails the
        // caller.
        val node = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        // An activity without a Compose view gives an empty list, so texts returns nothing and
        // click throws.
        val root = find(activity.window.decorView) ?: return emptyList()
        val all = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach { walk(it) }
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    private fun find(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            // The search is depth first, and the first Compose root it reaches wins.
            for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
