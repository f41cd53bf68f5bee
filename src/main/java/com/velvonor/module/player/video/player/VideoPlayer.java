package com.velvonor.module.player.video.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player's listeners; an engine subclass plays and reports to them. Listeners may remove
 * themselves while being called.
 */
public abstract class VideoPlayer implements IVideoPlayer {
    public final List<IVideoPlayer.Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(IVideoPlayer.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
