/*
 * Shows a thumbnail for a file entry in a list row: the type icon goes up at once, and the image
 * view stays hidden until a bitmap arrives. When a scan token exists and the path maps to a
 * provider URI, a ProviderThumbnailTask does the work. Otherwise a 50-entry cache of
 * soft-referenced bitmaps keyed by path is checked, and on a miss the file's type picks an APK
 * icon, image decode or video frame task, run on AnalyzeHost's executor. Each task tags the view
 * with itself and posts its result to the main thread, where the result is shown only if the view
 * still carries that tag.
 */
package thumbnail;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import app.files.DrawableUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import app.storage.StorageFile;


import kotlin.jvm.internal.Intrinsics;

import app.scan.FileEntry;

import app.fileutil.BaseAsyncTask;
import thumbtask.ProviderThumbnailTask;

import app.analyze.AnalyzeHost;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Objects;

import scan.ScanStateMapper;

import app.callbacks.ActionDispatcher;

public class ThumbnailLoader {
    /**
     * The ScanStateMapper default callback; its onSuccess runs after a bitmap is put into a view.
     */
    public static final ThumbnailCallback sDefaultCallback;
    /**
     * Counts entries, not bytes, since sizeOf is not overridden; the soft references let the
     * collector reclaim bitmaps, so a hit must also check get() for null.
     */
    public static final LruCache<String, SoftReference<Bitmap>> thumbnailCache;

    /**
     * Empty marker type; callers cast the value back to ScanStateMapper to reach onSuccess.
     */
    public interface ThumbnailCallback {
    }

    static {
        ScanStateMapper scanStateMapper = ScanStateMapper.DEFAULT_CALLBACK;
        thumbnailCache = new LruCache<>(50);
        sDefaultCallback = scanStateMapper;
    }

    /**
     * Does nothing if any argument is null; otherwise it resets the row to the type icon before
     * any thumbnail work, so a recycled row never shows an older file's picture while loading.
     */
    public static void load(FileEntry fileEntry, ImageView imageView, ImageView iconView) {
        if (fileEntry == null || imageView == null || iconView == null) {
            return;
        }
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1.0f);
        iconView.setImageDrawable(DrawableUtils.getIcon(AnalyzeHost.state.context, util.FileUtils.getMimeTypeFromName(fileEntry.name)));
        // INVISIBLE, not GONE, keeps the view's place in the layout while the icon shows.
        imageView.setVisibility(View.INVISIBLE);
        if (AnalyzeHost.state.token != null) {
            // The requested thumbnail is a square of the icon_size dimension.
            int dimensionPixelSize = AnalyzeHost.state.context.getResources().getDimensionPixelSize(R.dimen.icon_size);
            AnalyzeHost.AnalyzeToken analyzeToken = AnalyzeHost.state.token;
            Point point = new Point(dimensionPixelSize, dimensionPixelSize);
            ThumbnailCallback callback = sDefaultCallback;
            // The cast throws ClassCastException if the token is not a ScanStateMapper, before any
            // provider work starts.
            Objects.requireNonNull((ScanStateMapper) analyzeToken);
            Intrinsics.checkNotNull(callback, "onSuccess");
            int started;
            // A null URI leaves started at 0, so the method falls through to the cache and local
            // tasks below.
            Uri uri = ExternalStorageProvider.getUriForPath(fileEntry.getPath());
            if (uri == null) {
                started = 0;
            } else {
                // Runs on BaseAsyncTask's executor with an empty Uri array; success reaches the
                // default callback through an ActionDispatcher wrapping the image view.
                new ProviderThumbnailTask(uri, imageView, point, 0L, fileEntry.getPath(), util.FileUtils.getMimeTypeFromName(fileEntry.name), new ActionDispatcher(imageView, callback, 8), true).executeOnExecutor(BaseAsyncTask.executor, new Uri[0]);
                started = 1;
            }
            if (started != 0) {
                return;
            }
        }
        String path = fileEntry.getPath();
        String name = fileEntry.name;
        // A cleared soft reference counts as a miss, so the file is loaded again.
        SoftReference<Bitmap> softReference = thumbnailCache.get(path);
        if (softReference != null && softReference.get() != null) {
            imageView.setImageBitmap(softReference.get());
            ((ScanStateMapper) sDefaultCallback).onSuccess(imageView);
            return;
        }
        String mimeType = util.FileUtils.getMimeTypeFromName(name);
        // Reduce the MIME type to a coarse type code via its icon
        String typeCode;
        // Directories get the "folder" code, which matches no task kind, so they keep their icon.
        if ("vnd.android.document/directory".equals(mimeType)) {
            typeCode = "folder";
        } else {
            // An unmapped MIME type gives id 0, which reaches the final else branch.
            Integer iconRes = DrawableUtils.iconByMime.getOrDefault(mimeType, null);
            int iconId;
            if (iconRes != null) {
                iconId = iconRes;
            } else {
                iconId = 0;
            }
            if (iconId == R.drawable.bu_ic_doc_apk) {
                typeCode = "apk";
            } else if (iconId == R.drawable.bu_ic_doc_audio) {
                typeCode = "audio";
            } else if (iconId == R.drawable.bu_ic_doc_certificate) {
                typeCode = "certificate";
            } else if (iconId == R.drawable.bu_ic_doc_codes) {
                typeCode = "source code";
            } else if (iconId == R.drawable.bu_ic_doc_archive) {
                typeCode = "compressed";
            } else if (iconId == R.drawable.bu_ic_doc_contact) {
                typeCode = "contact";
            } else if (iconId == R.drawable.bu_ic_doc_event) {
                typeCode = "event";
            } else if (iconId == R.drawable.bu_ic_doc_font) {
                typeCode = "font";
            } else if (iconId == R.drawable.bu_ic_doc_image) {
                typeCode = "image";
            } else if (iconId == R.drawable.bu_ic_doc_pdf) {
                typeCode = "pdf";
            } else if (iconId == R.drawable.bu_ic_doc_presentation) {
                typeCode = "presentation";
            } else if (iconId == R.drawable.bu_ic_doc_spreadsheet) {
                typeCode = "spreadsheet";
            } else if (iconId == R.drawable.bu_ic_doc_text) {
                typeCode = "text";
            } else if (iconId == R.drawable.bu_ic_doc_video) {
                typeCode = "video";
            } else {
                // Falls back to the MIME prefix: an unmapped "audio/x-foo" gives "audio", while an
                // unmapped "application/x-foo" gives "file".
                typeCode = mimeType.split("/")[0];
                if (!"audio".equals(typeCode) && !"image".equals(typeCode) && !"text".equals(typeCode) && !"video".equals(typeCode)) {
                    typeCode = "file";
                }
            }
        }
        Objects.requireNonNull(typeCode);
        // The switch matches on the string's hash and then confirms with equals, since different
        // strings can share a hash; only apk, image and video get a kind, and anything else leaves
        // -1.
        int kind = -1;
        switch (typeCode.hashCode()) {
            case 96796:
                if (typeCode.equals("apk")) {
                    kind = 0;
                    break;
                }
                break;
            case 100313435:
                if (typeCode.equals("image")) {
                    kind = 1;
                    break;
                }
                break;
            case 112202875:
                if (typeCode.equals("video")) {
                    kind = 2;
                    break;
                }
                break;
        }
        // Kind -1 starts no task, so the type icon set above stays.
        switch (kind) {
            case 0:
                AnalyzeHost.getTaskExecutor().execute(new ApkIconTask(imageView, fileEntry));
                return;
            case 1:
                AnalyzeHost.getTaskExecutor().execute(new ImageFileTask(imageView, fileEntry));
                return;
            case 2:
                AnalyzeHost.getTaskExecutor().execute(new VideoThumbnailTask(imageView, fileEntry));
                return;
            default:
                return;
        }
    }

    /**
     * Forgets the thumbnail load under way for a list row's view, whose row is being recycled: a
     * provider's load is cancelled, and no load lands in the view's next file.
     */
    public void clear(ImageView imageView) {
        // The tag holds whichever task last claimed this view. A provider task is cancelled with
        // interruption allowed; any other task keeps running, but once the tag is null its
        // onLoaded and onFailed no longer touch the view.
        Object task = imageView.getTag();
        if (task instanceof ProviderThumbnailTask) {
            ((ProviderThumbnailTask) task).cancel(true);
        }
        imageView.setTag(null);
    }

    /**
     * Gives one side of the target size for an image of the actual size placed in a box of the max
     * size; callers swap the argument pairs to get the other side, and a zero max means that side
     * is free. Example with a 100x100 box, a 400x200 image and CENTER_CROP: the width call has
     * ratio 0.5 and 50 < 100, so it returns 100/0.5 = 200; the height call has ratio 2 and 200 <
     * 100 is false, so it returns 100, giving 200x100, which covers the box.
     */
    public static int computeSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
        // With no bounds at all, the actual size is kept.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        if (scaleType != ImageView.ScaleType.FIT_XY) {
            if (maxPrimary == 0) {
                // Only the secondary side is bounded, so the actual primary size is scaled by the
                // same factor.
                return (int) (actualPrimary * ((maxSecondary * 1.0d) / actualSecondary));
            } else if (maxSecondary == 0) {
                return maxPrimary;
            } else {
                double ratio = (1.0d * actualSecondary) / actualPrimary;
                // CENTER_CROP keeps the larger of the two fits so the box is covered; other scale
                // types keep the smaller so the image fits inside.
                if ((scaleType != ImageView.ScaleType.CENTER_CROP) ? maxPrimary * ratio > maxSecondary : maxPrimary * ratio < maxSecondary) {
                    return (int) (maxSecondary / ratio);
                }
                return maxPrimary;
            }
        } else if (maxPrimary != 0) {
            return maxPrimary;
        } else {
            return actualPrimary;
        }
    }

    /**
     * Decodes a local image file in RGB_565, subsampled and then scaled down so that it covers the
     * view.
     */
    public static class ImageFileTask extends ThumbnailTask {
        public ImageFileTask(ImageView imageView, FileEntry fileEntry) {
            super(imageView, fileEntry);
        }

        @Override
        public Bitmap fetch() throws ThumbnailException {
            Bitmap bitmap;
            Bitmap.Config config = Bitmap.Config.RGB_565;
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
            try {
                StorageFile file = app.storage.local.LocalFileFactory.INSTANCE.fromPath(this.item.getPath());
                // An unreadable path or a directory fails at once instead of being decoded.
                if (!file.canRead() || !file.isFile()) {
                    throw new ThumbnailException();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inPreferredConfig = config;
                // The bounds pass reads only the header to fill outWidth and outHeight without
                // allocating pixels, so the stream must be reopened for the real decode.
                options.inJustDecodeBounds = true;
                try (InputStream boundsStream = file.openInputStream()) {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                }
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // The second call swaps width and height to get the other side.
                int targetWidth = computeSize(this.width, this.height, outWidth, outHeight, scaleType);
                int targetHeight = computeSize(this.height, this.width, outHeight, outWidth, scaleType);
                options.inJustDecodeBounds = false;
                // Example: a 4000x3000 image with a 200x150 target gives min 20; the loop doubles
                // 1 to 16 and stops because 32 > 20, so decoding yields about 250x188, which is
                // then scaled to 200x150.
                double min = Math.min((double) outWidth / targetWidth, (double) outHeight / targetHeight);
                // Largest power-of-two sample size that keeps the image at least the target size
                float sampleSize = 1.0f;
                while (true) {
                    float doubled = 2.0f * sampleSize;
                    if (!(doubled <= min)) {
                        break;
                    }
                    sampleSize = doubled;
                }
                options.inSampleSize = (int) sampleSize;
                try (InputStream decodeStream = file.openInputStream()) {
                    bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
                }
                // Only a bitmap larger than the target is scaled; a null decode result is returned
                // as is and onLoaded treats it as a failure.
                if (bitmap != null && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                    // The scaled copy has other dimensions, so it is a new bitmap and the sampled
                    // one can be freed early.
                    bitmap.recycle();
                    return createScaledBitmap;
                }
                return bitmap;
            } catch (IOException e) {
                throw new ThumbnailException();
            }
        }
    }

    /**
     * Loads the launcher icon stored inside an APK file.
     */
    public static class ApkIconTask extends ThumbnailTask {
        public ApkIconTask(ImageView imageView, FileEntry fileEntry) {
            super(imageView, fileEntry);
        }

        @Override
        public Bitmap fetch() throws ThumbnailException {
            PackageManager packageManager = AnalyzeHost.state.context.getPackageManager();
            try {
                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(this.item.getPath(), 1);
                if (packageArchiveInfo != null) {
                    ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                    // The archive's paths must be set for the icon to load
                    applicationInfo.sourceDir = applicationInfo.publicSourceDir = this.item.getPath();
                    Drawable applicationIcon = packageManager.getApplicationIcon(packageArchiveInfo.applicationInfo);
                    // A bitmap icon is returned as is, without scaling to the view size.
                    if (applicationIcon instanceof BitmapDrawable) {
                        return ((BitmapDrawable) applicationIcon).getBitmap();
                    }
                    // Other drawables are drawn into an ARGB_8888 bitmap at their intrinsic size;
                    // a nonpositive size makes createBitmap throw, which the catch below turns
                    // into a failure.
                    Bitmap createBitmap = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth(), applicationIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    applicationIcon.draw(canvas);
                    return createBitmap;
                }
            } catch (Exception e) {
            }
            throw new ThumbnailException();
        }
    }

    /**
     * Grabs a frame from a video file as its thumbnail.
     */
    public static class VideoThumbnailTask extends ThumbnailTask {
        public VideoThumbnailTask(ImageView imageView, FileEntry fileEntry) {
            super(imageView, fileEntry);
        }

        @Override
        public Bitmap fetch() throws ThumbnailException {
            Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(this.item.getPath(), 1);
            if (createVideoThumbnail != null) {
                // The frame is scaled to width x height exactly, with no aspect-ratio fit as in
                // the image task.
                if (createVideoThumbnail.getWidth() > this.width || createVideoThumbnail.getHeight() > this.height) {
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(createVideoThumbnail, this.width, this.height, true);
                    createVideoThumbnail.recycle();
                    return createScaledBitmap;
                }
                return createVideoThumbnail;
            }
            throw new ThumbnailException();
        }
    }

    /**
     * Base for the background jobs: it fixes the target size and claims the view when it is built,
     * calls fetch on the executor thread, and posts the outcome to the main thread.
     */
    public static abstract class ThumbnailTask implements Runnable {
        /**
         * One handler shared by all tasks, so every result is delivered on the main looper.
         */
        public static Handler mainHandler = new Handler(Looper.getMainLooper());
        public FileEntry item;
        public int width;
        public int height;
        /**
         * Soft, so a pending task does not keep a dropped view alive; a cleared reference makes
         * the result skip the view.
         */
        public SoftReference<ImageView> viewRef;

        public abstract Bitmap fetch() throws ThumbnailException;

        /**
         * Must be built where touching the view is allowed, as it reads the measured size and sets
         * the tag.
         */
        public ThumbnailTask(ImageView imageView, FileEntry fileEntry) {
            this.viewRef = new SoftReference<>(imageView);
            this.item = fileEntry;
            this.width = imageView.getMeasuredWidth();
            this.height = imageView.getMeasuredHeight();
            // A view not yet measured falls back to a square of the icon_size dimension.
            if (this.width == 0) {
                this.width = AnalyzeHost.state.context.getResources().getDimensionPixelSize(R.dimen.icon_size);
            }
            if (this.height == 0) {
                this.height = this.width;
            }
            // Setting itself as the tag replaces any earlier task, whose later result then fails
            // the tag check and is dropped.
            imageView.setTag(this);
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = fetch();
                // fetch may block, so it runs here off the main thread; the view is touched only
                // in the posted callbacks.
                mainHandler.post(() -> onLoaded(bitmap));
            } catch (ThumbnailException e) {
                mainHandler.post(this::onFailed);
            }
        }

        /** On the main thread: cache the bitmap and show it if the view still belongs to this task. */
        public void onLoaded(Bitmap bitmap) {
            if (bitmap == null) {
                onFailed();
                return;
            }
            // The bitmap is cached even when the view has moved on, so a later load of the same
            // path is served from the cache.
            thumbnailCache.put(item.getPath(), new SoftReference<>(bitmap));
            ImageView imageView = viewRef.get();
            // The identity check drops results for a row that was recycled or claimed by a newer
            // task.
            if (imageView != null && imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
                ((ScanStateMapper) sDefaultCallback).onSuccess(imageView);
            }
        }

        /** On the main thread: the type icon stays; the view forgets this task. */
        public void onFailed() {
            ImageView imageView = viewRef.get();
            if (imageView != null && imageView.getTag() == this) {
                // Only the tag is cleared; the view keeps the type icon that load set.
                imageView.setTag(null);
            }
        }
    }

    /**
     * Carries no message; it signals any failed fetch, and run turns it into onFailed.
     */
    public static class ThumbnailException extends Exception {
    }
}
