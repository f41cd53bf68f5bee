package l60

/** A factory of network setups, by kind (11: the video player's). */
class ConfigFactory(val kind: Int)
