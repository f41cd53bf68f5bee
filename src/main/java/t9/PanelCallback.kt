package t9

import nt.PanelOwner

/** A panel's owner: the player fragment that opened it. */
class PanelCallback(val target: Any) : PanelOwner
