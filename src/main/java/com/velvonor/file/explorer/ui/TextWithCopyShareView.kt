/*
 * Shows a line of text with copy and share buttons. The init block inflates the layout into this
 * frame, binds its three child views by hand, and wires the buttons to FileUtils calls. Those
 * calls read the current text at click time, so later setText calls change what gets copied or
 * shared. setCopyShareEnable toggles both buttons together.
 */
package com.velvonor.file.explorer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvonor.file.explorer.R
import databinding.TextWithCopyShareBinding
import androidx.viewbinding.ViewBindings

class TextWithCopyShareView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val binding: TextWithCopyShareBinding

    fun setText(resId: Int) {
        binding.address.setText(resId)
    }

    fun setText(text: String) {
        binding.address.text = text
    }

    fun setCopyShareEnable(enable: Boolean) {
        binding.btnShare.isEnabled = enable
        binding.btnCopy.isEnabled = enable
    }

    init {
        // The layout is inflated with attachToRoot false and then added explicitly, so view is the
        // layout's own root rather than this frame.
        val view: View = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_text_with_copy_share, this, false)
        addView(view)
        // Every child view is required; a missing one fails with its resource name
        val address = ViewBindings.findChildViewById<View>(view, R.id.address) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.address)
            )
        val btnCopy = ViewBindings.findChildViewById<View>(view, R.id.btn_copy) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btn_copy)
            )
        val btnShare = ViewBindings.findChildViewById<View>(view, R.id.btn_share) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.btn_share)
            )
        // The cast assumes the layout's root is a LinearLayout; any other root makes construction
        // fail with a ClassCastException.
        binding = TextWithCopyShareBinding(view as LinearLayout, address, btnCopy, btnShare)

        binding.btnShare.setOnClickListener {
            val text = binding.address.text.toString()
            // Text starting with "/" is treated as a local file path and shared as a file, for
            // example "/sdcard/a.txt". Anything else is shared as plain text.
            if (text.startsWith("/")) {
                FileUtils.shareLocalFile(context, text)
            } else {
                FileUtils.shareText(context, text)
            }
        }
        binding.btnCopy.setOnClickListener {
            FileUtils.copyText(context, binding.address.text.toString(), "host")
        }
    }
}
