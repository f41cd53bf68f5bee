package playercontrol

/** The screen a VideoTextureView reports to (its player fragment). */
interface ViewListener
