package unnamed;

/**
 * Hears a SlideAnimationContainer show or hide (see DocumentRootVisibilityListener).
 */
public interface OnVisibleChangedListener {
}
