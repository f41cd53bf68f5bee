package lt

/** The screen a VideoPlayerController reports to (its player fragment). */
interface ControllerListener
