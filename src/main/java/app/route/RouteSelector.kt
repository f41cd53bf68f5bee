/*
 * Works out which proxies to try for an address once, at construction, and keeps a cursor index
 * into that list. hasNext reports whether proxies remain past the cursor or whether postponed
 * routes are waiting. The nested Selection hands out a fixed list of routes in order.
 */
package app.route

import app.connection.RouteDatabase
import app.http.Address
import app.http.Call
import app.http.EventListener
import app.http.Route
import app.util.immutableListOf
import app.util.toImmutableList
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Selects routes to connect to an origin server.
 */
class RouteSelector(
  private val address: Address,
  private val routeDatabase: RouteDatabase,
  private val call: Call,
  private val eventListener: EventListener
) {
  private var proxies: List<Proxy> = emptyList()
  private var nextProxyIndex: Int = 0
  private var socketAddresses: List<InetSocketAddress> = emptyList()

  private val postponedRoutes = mutableListOf<Route>()

  init {
    val url = address.url
    val proxy = address.proxy

    // An explicit proxy on the address wins, and the proxy selector is not consulted.
    if (proxy != null) {
      proxies = listOf(proxy)
    } else {
      val uri = url.toUri()
      // Without a host, the selector is skipped and a direct connection is the only candidate.
      if (uri.getHost() == null) {
        proxies = immutableListOf(Proxy.NO_PROXY)
      } else {
        val proxiesOrNull = address.proxySelector.select(uri)
        // A null or empty answer falls back to direct, so proxies is never empty here; for
        // example, select returning [] gives [NO_PROXY].
        proxies = if (!proxiesOrNull.isNullOrEmpty()) {
          proxiesOrNull.toImmutableList()
        } else {
          immutableListOf(Proxy.NO_PROXY)
        }
      }
    }
    nextProxyIndex = 0
  }

  fun hasNext(): Boolean {
    return hasNextProxy() || postponedRoutes.isNotEmpty()
  }

  private fun hasNextProxy(): Boolean {
    return nextProxyIndex < proxies.size
  }

  /** Iterates over a selected set of routes. */
  class Selection(private val routes: List<Route>) {
    private var nextIndex = 0

    operator fun hasNext(): Boolean = nextIndex < routes.size

    /**
     * The index advances only on success, so the third call on a two-route list throws.
     */
    operator fun next(): Route {
      if (!hasNext()) throw NoSuchElementException()
      return routes[nextIndex++]
    }
  }
}
