package app.server;

import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import java.io.File;
import java.util.Map;

public interface FileResponder {
	/**
	 * Returns true iff this FileResponder can handle the request for the given file.
	 */
	public boolean canServe(String uri, File file);

	/**
	 * Returns a Response object that responds with the given file.
	 */
	public Response serveFile(String uri, Map<String, String> header, IHTTPSession session, File file, String mime);
}
