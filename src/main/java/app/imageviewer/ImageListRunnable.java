/*
 * Runs one of three image-viewer steps chosen by kind. Kind 0 turns the opened Uri into a path. If
 * that file exists, kind 0 lists the image files beside it and posts them to the viewer with the
 * opened file selected. Otherwise it posts a kind 1 step that shows only that Uri. Either way it
 * then posts an ImageViewerRunnable of kind 1 to hide the progress bar. Any other kind removes a
 * deleted image from the viewer's list and picks the image now at its position.
 */
package app.imageviewer;

import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;

import android.webkit.MimeTypeMap;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ImageListRunnable implements Runnable {
    public final int kind;public final ImageViewerActivity activity;public final Uri uri;

    public ImageListRunnable(ImageViewerActivity imageViewerActivity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = imageViewerActivity;
        this.uri = uri;
    }

    /**
     * Shorthand for kind 0, the directory scan.
     */
    public ImageListRunnable(Uri uri, ImageViewerActivity imageViewerActivity) {
        this.kind = 0;
        this.uri = uri;
        this.activity = imageViewerActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Drops the removed image and selects the one now at its position
                ImageViewerActivity viewer = this.activity;
                Uri image = this.uri;
                List<Uri> images = viewer.getUriList();
                // The index is taken before removal so both adapters can be told which position
                // vanished.
                int indexOf = images.indexOf(image);
                images.remove(image);
                Collection<Uri> remaining = images;
                if (remaining == null || remaining.isEmpty()) {
                    viewer.finish();
                } else {
                    int newIndex;
                    // Removing the last image leaves indexOf one past the end; for example,
                    // removing index 4 of 5 leaves size 4, so the new last image, index 3, is
                    // chosen.
                    if (indexOf >= images.size()) {
                        newIndex = images.size() - 1;
                    } else {
                        newIndex = indexOf;
                    }
                    viewer.setCurrentUri(images.get(newIndex));
                    RecyclerView recyclerView = viewer.bottomPager;
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemRemoved(indexOf);
                    }
                    ViewPager2 viewPager2 = viewer.imagePager;
                    RecyclerView.Adapter adapter2 = viewPager2.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyItemRemoved(indexOf);
                    }
                }
                return;
            }
            ImageViewerActivity viewer = this.activity;
            Uri uri = this.uri;
            viewer.showImages(Collections.singletonList(uri), uri);
            return;
        }
        Uri data = this.uri;
        ImageViewerActivity viewer = this.activity;
        String scheme = data.getScheme();
        String path;
        // Records in the viewer whether the Uri has the file scheme; the path is read from the Uri
        // in both cases.
        if (scheme != null && scheme.equals("file")) {
            viewer.setUseDocumentFile(true);
            path = data.getPath();
        } else {
            viewer.setUseDocumentFile(false);
            path = data.getPath();
        }
        // A missing path or a missing file falls back to showing the Uri alone, since there is no
        // directory to scan.
        if (!(!TextUtils.isEmpty(path) && new File(path).exists())) {
            viewer.runOnUiThread(new ImageListRunnable(viewer, data, 1));
            viewer.runOnUiThread(new ImageViewerRunnable(viewer, 1));
            return;
        }
        String str = FileUtils.getParentPath(path);
        List<Uri> list = null;
        // Keeps regular files whose lowercased extension maps to an image/ MIME type, and skips
        // names without a dot; for example, photo.JPG passes as image/jpeg.
        File[] listFiles = new File(str).listFiles(file -> {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            return file.isFile() && mime != null && mime.startsWith("image/");
        });
        // listFiles returns null when the parent cannot be listed, and then only the opened file
        // is shown.
        if (listFiles != null) {
            ArrayList<Uri> arrayList = new ArrayList<>(listFiles.length);
            for (File file : listFiles) {
                arrayList.add(Uri.fromFile(file));
            }
            list = arrayList;
        }
        Uri fromFile = Uri.fromFile(new File(path));
        final List<Uri> images = list != null ? list : Collections.singletonList(fromFile);
        viewer.runOnUiThread(() -> viewer.showImages(images, fromFile));
        viewer.runOnUiThread(new ImageViewerRunnable(viewer, 1));
    }
}
