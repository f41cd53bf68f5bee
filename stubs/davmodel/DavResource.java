// Stand-in for sardine-android's DavResource (served only by JitPack, not by Maven Central), under the
// name the project's WebDAV code uses: one response of a WebDAV multistatus, read with the platform's
// XML parser. A collection's content type is "httpd/unix-directory", as sardine reports it.
package davmodel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public class DavResource {
    public static final String DIRECTORY_TYPE = "httpd/unix-directory";

    /** The properties the server reported; a missing length is -1, a missing date the epoch. */
    public static class Props {
        public Date modified = new Date(0);
        public Long contentLength = -1L;
        public String contentType = "application/octet-stream";
    }

    public final String href;
    public final Props props = new Props();

    public DavResource(String href) {
        this.href = href;
    }

    /** The resource's path on the server, decoded, without scheme and host. */
    public String getHref() {
        return href;
    }

    public static List<DavResource> fromMultistatus(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Bad multistatus", e);
        }
        List<DavResource> resources = new ArrayList<>();
        NodeList responses = doc.getElementsByTagNameNS("DAV:", "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = text(response, "href");
            if (href == null) continue;
            DavResource resource = new DavResource(URI.create(href.trim()).getPath());
            if (response.getElementsByTagNameNS("DAV:", "collection").getLength() > 0) {
                resource.props.contentType = DIRECTORY_TYPE;
            } else if (text(response, "getcontenttype") != null) {
                resource.props.contentType = text(response, "getcontenttype");
            }
            String length = text(response, "getcontentlength");
            if (length != null) resource.props.contentLength = Long.parseLong(length.trim());
            String modified = text(response, "getlastmodified");
            if (modified != null) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    resource.props.modified = format.parse(modified.trim());
                } catch (ParseException ignored) {
                    // An unreadable date stays the epoch.
                }
            }
            resources.add(resource);
        }
        return resources;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS("DAV:", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }
}
