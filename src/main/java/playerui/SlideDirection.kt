package playerui

/** Where a panel slides in from; FromOrientation is the side in landscape, the bottom otherwise. */
enum class SlideDirection {
    FromBottom, FromRight, FromOrientation
}
