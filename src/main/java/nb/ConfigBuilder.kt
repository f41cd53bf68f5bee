package nb

import l60.ConfigFactory

/** Builds the player's network setup with the factory of one kind. */
class ConfigBuilder {
    var factory: ConfigFactory? = null
}
