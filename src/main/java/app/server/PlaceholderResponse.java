/*
 * Empty Response subclass whose constructor passes nulls and zero length upward.
 */
package app.server;

import fi.iki.elonen.NanoHTTPD.Response;

public class PlaceholderResponse extends Response {
    protected PlaceholderResponse () {
        super(null, null, null, 0);
    }
}
