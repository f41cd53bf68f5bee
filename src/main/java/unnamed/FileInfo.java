package unnamed;

import android.net.Uri;

import java.io.File;

/** What a tab opens: a file, a uri or a text, with its title, encoding and starting position. */
public final class FileInfo {
    public String title;
    public File file;
    public Uri uri;
    public String text;
    public String encoding;
    public int line;
    public int column;
}
