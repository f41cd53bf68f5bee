/*
 * Holds a thumbnail row's image view and its root view cast to FrameLayout; the !! and the cast
 * throw if the layout does not match.
 */
package app.imageviewer

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvonor.file.explorer.R

class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    val image: ImageView = view.findViewById<ImageView>(R.id.image)!!

    @JvmField
    val container: FrameLayout = view as FrameLayout
}
