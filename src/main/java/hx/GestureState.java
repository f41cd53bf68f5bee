package hx;

/**
 * What a touch gesture on ClipImageEditorView is doing: nothing yet, a pinch zoom, or a pan.
 */
public enum GestureState {
    Idle,
    Scaling,
    Translating
}
