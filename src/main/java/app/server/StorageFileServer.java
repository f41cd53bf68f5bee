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

import httpd.HttpServer.HttpSession;
import httpd.HttpServer.Response;
import httpd.HttpServer.Session;
import model.DocumentOps;
import model.RootInfo;
import report.CrashReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class StorageFileServer extends BaseFileServer {
	public StorageFileServer(File rootDir) {
		super(null, 1212, Collections.singletonList(rootDir), true, null);
	}

	public static StorageFileServer instance;

	public boolean ready;

	public static StorageFileServer internalRoot() {
		if (instance == null) {
			RootInfo rootInfo = FileApp.app.contentNotifier.getPrimaryRoot();
			File rootDir = rootInfo != null ? new File(rootInfo.path) : Environment.getExternalStorageDirectory();
			instance = new StorageFileServer(rootDir);
		}
		return instance;
	}

	@Override
	public Response serve(Session session) {

		HttpSession castSession = (HttpSession) session;

		Map<String, String> params = castSession.params;
		String uri = castSession.uri;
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
					opts.putParcelable("android.content.extra.SIZE", new Point(400, 400));
					AssetFileDescriptor tmp = null;
					try {
						tmp = client.openTypedAssetFileDescriptor(uri1, "image/*", opts, cs);
					} catch (Exception e) {
						CrashReporter.recordFirebaseException(e);
					}
					AssetFileDescriptor thumbnail = tmp;
					if (thumbnail != null) {
						inputStream = thumbnail.createInputStream();
						inputStream = new BufferedInputStream(thumbnail.createInputStream(), 128 * 1024);
						inputStream.mark(128 * 1024);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return new Response(Response.Status.OK, "image/jpg", inputStream, -1);
			}
		}

		Map<String, String> header = castSession.headers;

		if (!quiet) {
			System.out.println(castSession.method + " '" + uri + "" + "' ");

			for (String key : header.keySet()) {
				System.out.println("  HDR: '" + key + "' = '" + header.get(key) + "'");
			}
			for (String key : params.keySet()) {
				System.out.println("  PRM: '" + key + "' = '" + params.get(key) + "'");
			}

		}

		for (File homeDir : rootDirs) {
			if (!homeDir.isDirectory()) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain",
						"INTERNAL ERROR: given path is not a directory (" + homeDir + ").");
			}

		}

		return respond(Collections.unmodifiableMap(header), session, uri);
	}

}
