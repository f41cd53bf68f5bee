/*
 * The panel is its own view: createView keeps the close callback and returns this.
 * bindToVideoController sets an adapter that reads the controller's state, so the count, titles
 * and selected row reflect the playlist and current index at the moment each row is bound.
 */
package playerpanels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import playerpanel.PlayerPanel

/** The playlist: one row per item, the playing one selected; a tap plays the tapped item. */
class PlaylistPanel(context: Context) : FrameLayout(context), PlayerPanel {
    private val list = RecyclerView(context)
    /**
     * A no-op until createView supplies the host's callback.
     */
    private var closeSelf: () -> Unit = {}

    init {
        setBackgroundResource(R.drawable.player_dark_round_bg)
        list.layoutManager = LinearLayoutManager(context)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean, closeSelf: () -> Unit): View {
        this.closeSelf = closeSelf
        return this
    }

    override fun bindToVideoController(controller: VideoPlayerController) {
        val state = controller.state
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Read from state on every call, so the row count follows the current playlist.
            override fun getItemCount() = state.playlist.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_video_track, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The row layout must contain track_name, or the non-null assertion throws.
                val name = holder.itemView.findViewById<TextView>(R.id.track_name)!!
                name.text = state.playlist[position].getStream().title
                // Selection marks the row of the item now playing.
                name.isSelected = position == state.currentIndex
                holder.itemView.setOnClickListener {
                    // Starts the tapped item, then slides the panel out.
                    controller.playMediaAtIndex(position)
                    closeSelf.invoke()
                }
            }
        }
    }

    /**
     * Nothing to release; the adapter stays until the next bind replaces it.
     */
    override fun onDismiss() {}
}
