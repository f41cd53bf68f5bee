package app.server;

import httpd.HttpServer.Response;

public class PlaceholderResponse extends Response {
    protected PlaceholderResponse () {
        super(null, null, null, 0);
    }
}
