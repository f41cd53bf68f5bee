package rt

/** How a CustomSeekBar looks in one state: colours and sizes in pixels. */
data class SeekBarStyle(
    var progressColor: Int = 0,
    var trackColor: Int = 0,
    var thumbColor: Int = 0,
    var thumbHeight: Float = 0f,
    var thumbWidth: Float = 0f,
    var thumbCorner: Float = 0f,
    var trackCorner: Float = 0f,
    var shadowDx: Float = 0f,
    var shadowDy: Float = 0f,
    var shadowColor: Int = 0,
    var shadowRadius: Float = 0f,
    var trackHeight: Float = 0f,
    var trackOffsetY: Float = 0f,
    var secondaryColor: Int = -1,
) {
    /** A copy to draw from, which an animation may change. */
    fun snapshot(): SeekBarStyle = copy()
}
