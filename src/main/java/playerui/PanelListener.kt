package playerui

/** Told when a panel has slid in and when it has slid out. */
interface PanelListener {
    fun onShown()

    fun onHidden()
}
