/*
 * Holds the views of the player screen, each looked up once from the inflated root so callers
 * reach them as plain fields. Every field is final and set only in the constructor, so a binding
 * belongs to one inflated layout and cannot be moved to another.
 */
package views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonor.file.media.video.view.VideoSubtitleView;
import com.velvonor.module.player.video.view.PlayerPanelContainer;
import com.velvonor.module.player.video.view.StateCacheTipView;
import com.velvonor.module.player.video.view.VideoCommonMsgView;
import com.velvonor.module.player.video.view.VideoControlView;
import com.velvonor.module.player.video.view.VideoTextureView;

/** The views of the player screen (fragment_player). */
public final class PlayerViewBinding {
    public final FrameLayout root;
    public final VideoTextureView textureView;
    public final VideoSubtitleView subtitleView;
    public final VideoControlView controlView;
    public final VideoCommonMsgView msgView;
    public final StateCacheTipView stateCacheTipView;
    public final PlayerPanelContainer panelContainer;
    /**
     * Held as a plain View, so the layout may use any view class for this id.
     */
    public final View pipContainer;
    public final TextView seekTip;
    public final ProgressBar loading;

    /**
     * The root must be a FrameLayout, or the cast throws ClassCastException. Each lookup is null
     * when the layout lacks that id, and the generic result is cast to the field's type on
     * assignment, so a view of another class throws here rather than at first use.
     */
    public PlayerViewBinding(View root) {
        this.root = (FrameLayout) root;
        textureView = root.findViewById(com.velvonor.file.explorer.R.id.video_texture_view);
        subtitleView = root.findViewById(com.velvonor.file.explorer.R.id.subtitle_view);
        controlView = root.findViewById(com.velvonor.file.explorer.R.id.control_view);
        msgView = root.findViewById(com.velvonor.file.explorer.R.id.msg_view);
        stateCacheTipView = root.findViewById(com.velvonor.file.explorer.R.id.state_cache_tip_view);
        panelContainer = root.findViewById(com.velvonor.file.explorer.R.id.panel_container);
        pipContainer = root.findViewById(com.velvonor.file.explorer.R.id.pip_container);
        seekTip = root.findViewById(com.velvonor.file.explorer.R.id.seek_tip);
        loading = root.findViewById(com.velvonor.file.explorer.R.id.loading);
    }
}
