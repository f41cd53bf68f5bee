package app.reload;

/** Listener handed to a queued store task (IdleTask); the tasks keep no use for it. */
public interface ReloadListener {
}
