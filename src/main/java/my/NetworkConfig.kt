package my

import nb.ConfigBuilder

/** The network setup the player's streamed sources use: its builder and the service made from it. */
object NetworkConfig {
    var service: Any? = null
    var builder: ConfigBuilder? = null
}
