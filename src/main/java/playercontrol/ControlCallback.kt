package playercontrol

/** The screen that hosts a VideoControlView and acts on its buttons (its player fragment). */
interface ControlCallback
