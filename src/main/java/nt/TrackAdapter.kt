/*
 * Lists subtitle tracks in the panel. A tap selects the track on the panel's player, turns
 * subtitles on and closes the panel.
 */
package nt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.panels.SubtitleTrackSelectPanel
import com.velvonor.module.player.video.player.MediaTrack

/** The subtitle tracks of the track panel; a tap plays the tapped track. */
class TrackAdapter(private val panel: SubtitleTrackSelectPanel) : RecyclerView.Adapter<TrackAdapter.Holder>() {
    /**
     * Assigning a new list does not refresh the rows by itself.
     */
    var items: List<MediaTrack> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        // Fails right away, with a NullPointerException, if the item layout lacks track_name.
        val name: TextView = view.findViewById(R.id.track_name)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_track, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val track = items[position]
        holder.name.text = track.label
        // Highlights the row of the track that is currently selected.
        holder.name.isSelected = track.selected
        holder.itemView.setOnClickListener {
            panel.videoPlayerController.videoPlayer.selectTrack(track)
            panel.videoPlayerController.changeSubtitleEnableState(true)
            // Runs after the track is selected and subtitles are enabled, so the panel closes with
            // the choice already applied.
            panel.closeSelf.invoke()
        }
    }
}
