package ao

/** A command for the player's engine, by kind (6: the engine was switched). */
class PlayerCommand(val kind: Int)
