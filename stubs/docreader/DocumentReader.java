// Stand-in for the document rendering engine that DocumentReaderActivity shows documents with (the
// engine is not served by any registry and is not rebuilt here). It shows a plain page: the
// document's name, and its text when the content is text; other formats show their name and size.
package docreader;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DocumentReader {
    private static final int MAX_TEXT = 256 * 1024;

    private final Context context;
    private String title;
    private CharSequence body;

    public DocumentReader(Context context) {
        this.context = context;
    }

    /** Reads the document; IOException when it cannot be read. */
    public void open(InputStream in, String name, String mimeType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (out.size() < MAX_TEXT) out.write(buffer, 0, Math.min(n, MAX_TEXT - out.size()));
            total += n;
        }
        title = name;
        boolean text = mimeType != null && mimeType.startsWith("text/");
        body = text ? out.toString(StandardCharsets.UTF_8.name())
                : (mimeType != null ? mimeType : "") + ", " + total + " bytes";
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getText() {
        return body;
    }

    /** The page that shows the opened document. */
    public View createView() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(title);
        page.addView(titleView);
        TextView bodyView = new TextView(context);
        bodyView.setText(body);
        page.addView(bodyView);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }

    /** The engine keeps nothing open between pages of the app. */
    public void onPause() {
    }
}
