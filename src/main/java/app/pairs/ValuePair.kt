/*
 * Pairs an HttpRequest with an HttpResponse as two read-only Java-visible fields.
 */
package app.pairs

import http.HttpRequest
import http.HttpResponse

class ValuePair(@JvmField val first: HttpRequest, @JvmField val second: HttpResponse)
