/*
 * Serves a storage root over HTTP through NanoHTTPD's SimpleWebServer, with host and port taken
 * from the server settings. A shared instance is created on first use and rooted at the primary
 * storage root, or at external storage when there is none. Requests whose URI contains
 * "mediathumbnails" are answered with an image thumbnail fetched from a content provider. All
 * other requests are first checked so that every root is a directory, then handed to the base
 * server's file handling.
 */
package app.server;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;

import com.velvonor.file.explorer.FileApp;

import com.velvonor.file.explorer.server.ServerSettings;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.SimpleWebServer;
import model.DocumentOps;
import model.RootInfo;
import app.util3.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class StorageFileServer extends SimpleWebServer {
	public StorageFileServer(File rootDir) {
		super(ServerSettings.host(), ServerSettings.httpPort(), Collections.singletonList(rootDir), true, null);
	}

	public static StorageFileServer instance;

	public boolean ready;

	/** As passed to the base server, which keeps its own copy to itself. */
	public final boolean quiet = true;

	/**
	 * Creates the shared instance on the first call, and later calls return that same object.
	 */
	public static StorageFileServer internalRoot() {
		if (instance == null) {
			RootInfo rootInfo = FileApp.app.contentNotifier.getPrimaryRoot();
			File rootDir = rootInfo != null ? new File(rootInfo.path) : Environment.getExternalStorageDirectory();
			instance = new StorageFileServer(rootDir);
		}
		return instance;
	}

	@Override
	public Response serve(IHTTPSession session) {

		IHTTPSession castSession = session;

		Map<String, String> params = castSession.getParms();
		String uri = castSession.getUri();
		if (uri.contains("mediathumbnails")) {
			String docId = params.get("docid");
			String authority = params.get("authority");
			Uri uri1 = DocumentOps.buildDocumentUri(authority, docId);
			if (uri1 != null) {
				InputStream inputStream = null;
				try {
					ContentResolver mContentResolver = FileApp.instance.getApplicationContext().getContentResolver();
					ContentProviderClient client = mContentResolver.acquireUnstableContentProviderClient(uri1.getAuthority());
					Bundle opts = new Bundle();
					CancellationSignal cs = new CancellationSignal();
					// Asks the provider for a thumbnail of about 400x400 pixels through the size
					// extra.
					opts.putParcelable("android.content.extra.SIZE", new Point(400, 400));
					AssetFileDescriptor tmp = null;
					try {
						tmp = client.openTypedAssetFileDescriptor(uri1, "image/*", opts, cs);
					} catch (Exception e) {
						ViewUtils.recordFirebaseException(e);
					} finally {
						// Releases the client whether or not opening the descriptor threw.
						if (client != null) {
							client.release();
						}
					}
					AssetFileDescriptor thumbnail = tmp;
					if (thumbnail != null) {
						inputStream = thumbnail.createInputStream();
						// Wraps the stream in a 128 KiB buffer and marks it, so up to that many
						// bytes can be reread.
						inputStream = new BufferedInputStream(thumbnail.createInputStream(), 128 * 1024);
						inputStream.mark(128 * 1024);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached whenever the document URI could be built, so a failed lookup still
				// answers OK with a null stream.
				return newFixedLengthResponse(Response.Status.OK, "image/jpg", inputStream, -1);
			}
		}

		Map<String, String> header = castSession.getHeaders();

		// Method, headers and parameters are logged only when quiet is false.
		if (!quiet) {
			System.out.println(castSession.getMethod() + " '" + uri + "" + "' ");

			for (String key : header.keySet()) {
				System.out.println("  HDR: '" + key + "' = '" + header.get(key) + "'");
			}
			for (String key : params.keySet()) {
				System.out.println("  PRM: '" + key + "' = '" + params.get(key) + "'");
			}

		}

		// A root that is not a directory ends the request with a 500 before any file is served.
		for (File homeDir : rootDirs) {
			if (!homeDir.isDirectory()) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain",
						"INTERNAL ERROR: given path is not a directory (" + homeDir + ").");
			}

		}

		return super.serve(session);
	}

}
