package com.velvonor.file.explorer.media.video

import android.content.Context
import android.widget.Toast

/** A short message on screen. */
fun showMessage(context: Context, resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
