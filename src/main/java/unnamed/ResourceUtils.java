package unnamed;

import com.velvonor.file.explorer.FileApp;

/** Resource values read through the application. */
public final class ResourceUtils {
    /** A dimension resource in whole pixels. */
    public static int dimenPx(int id) {
        return FileApp.instance.getResources().getDimensionPixelSize(id);
    }
}
