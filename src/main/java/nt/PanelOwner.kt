package nt

/** Who opened a player panel. */
interface PanelOwner
