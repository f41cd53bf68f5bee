package iq

/**
 * A store product: its id and its type (2 a subscription, 0 a one-time purchase).
 */
data class Sku(val id: String, val type: Int)
