/*
 * Represents one path on a WebDAV server as a FileResource, taking size, modification time and
 * directory type from the server's DavResource record when one is held. Files built by path fetch
 * that record from the server on construction, while listings pass in the record they already
 * have; directories skip the lookup.
 */
package webdav;

import davmodel.DavResource;
import filestore.FileResource;
import app.info.AppInfoUtils;

import java.io.IOException;

public class WebDavResource extends FileResource {
    public DavResource entry;
    public final WebDavStore store;

    @Override
    public String getProtocol() {
        return "webdav";
    }

    /**
     * The superclass takes path before root. For a non-directory this makes a blocking network
     * request, and an IOException becomes an unchecked RuntimeException that names the full URL.
     */
    public WebDavResource(String root, String path, String account, WebDavStore store) {
        super(path, root, 0, account);
        this.store = store;
        if (!this.isDirectory) {
            try {
                this.entry = store.findEntry(WebDavStore.joinPath(root, path));
            } catch (IOException e) {
                StringBuilder message = AppInfoUtils.newBuilderWith("cant get dav res for: ");
                message.append(WebDavStore.joinPath(root, path));
                message.append(", ");
                message.append(e.getMessage());
                throw new RuntimeException(message.toString(), e);
            }
        }
    }

    /**
     * Used by listings, so no request is made here.
     */
    public WebDavResource(String root, String path, String account, DavResource entry, WebDavStore store) {
        super(path, root, 0, account);
        this.entry = entry;
        this.store = store;
    }

    @Override
    public FileResource child(String name) {
        // Goes through the lookup constructor, so each file child costs one listing request on the
        // server.
        return new WebDavResource(this.root, FileResource.join(this.path, name), this.account, this.store);
    }

    @Override
    public long getLastModified() {
        DavResource davResource = this.entry;
        if (davResource == null) {
            // Without a record, size and time read as 0.
            return 0L;
        }
        return davResource.props.modified.getTime();
    }

    @Override
    public long getLength() {
        DavResource davResource = this.entry;
        if (davResource == null) {
            return 0L;
        }
        return davResource.props.contentLength.longValue();
    }

    /**
     * True if the isDirectory field is set, or if the record's content type is
     * httpd/unix-directory.
     */
    @Override
    public boolean isDirectory() {
        boolean davDirectory;
        boolean markedDirectory = this.isDirectory;
        if (!markedDirectory) {
            DavResource davResource = this.entry;
            if (davResource != null && "httpd/unix-directory".equals(davResource.props.contentType)) {
                davDirectory = true;
                return markedDirectory | davDirectory;
            }
        }
        davDirectory = false;
        return markedDirectory | davDirectory;
    }
}
