/*
 * Models the rows of a cleanup result list, where each row has a checked flag that starts true. A
 * group row wraps a list of child rows, and each child wraps one file item. A group sums its
 * children's sizes and takes its key, label and icon from its first child. It starts unchecked if
 * any child is unchecked. Children pass name, subtitle, size, icon, path and type label through to
 * the wrapped item, falling back to empty text, zero or null when there is no item.
 */
package app.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.explorer.item.ApkFileItem;
import app.explorer.item.AppCacheItem;
import app.explorer.item.FileItem;
import app.explorer.item.SpecialFileItem;

import com.velvonor.file.explorer.R;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * getKey names the kind of item a row holds; the adapter compares a group's key with the next
 * row's key to tell whether the group's children are already shown below it.
 */
public abstract class CleanItem implements FileItem {
    /**
     * Starts selected, so a new row is checked until a child or the user clears it.
     */
    public boolean checked = true;

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    public abstract Object getKey();

    /**
     * expanded and children are read and changed by the adapter, which inserts or removes these
     * same child objects in its flat list.
     */
    public static class GroupItem extends CleanItem {
        public boolean expanded;
        public List<CleanItem.ChildItem> children;
        public long totalSize;

        /**
         * A null or empty list leaves totalSize at zero, checked true and expanded false.
         */
        public GroupItem(List<ChildItem> children) {
            this.children = children;
            if (children == null || children.isEmpty())
                return;
            FileItem sampleItem = null;
            for (CleanItem.ChildItem item :
                    children) {
                if (sampleItem == null) {
                    sampleItem = item.item;
                }
                // For example, children of size 10 and 20 where one is unchecked give totalSize 30
                // and checked false.
                totalSize += item.size();
                if (!item.checked && this.checked) {
                    this.checked = false;
                }
            }
            // Only groups of APK files start expanded, and only when some child is unchecked, so
            // the unselected entries are already visible.
            if (sampleItem instanceof ApkFileItem) {
                if (!this.checked)
                    this.expanded = true;
            }
        }

        @Override
        public Object getKey() {
            if (children == null || children.isEmpty())
                return null;
            // A group takes its first child's key, which is the same key its other children share.
            return children.get(0).getKey();
        }

        @Override
        public CharSequence name() {
            if (children == null || children.isEmpty())
                return "";
            return children.get(0).getTypeLabel();
        }

        @Override
        public long size() {
            return totalSize;
        }

        @Override
        public CharSequence getSubtitle() {
            return null;
        }

        @Override
        public CharSequence getTypeLabel() {
            return null;
        }

        @Override
        public Drawable getIcon(Context context) {
            if (children == null || children.isEmpty())
                return null;
            // The icon is chosen from the first child's wrapped item, not from the child itself;
            // cache and APK items share the APK icon.
            FileItem sampleItem = children.get(0);
            if (sampleItem != null) {
                sampleItem = ((ChildItem) sampleItem).item;
            }
            if (sampleItem instanceof AppCacheItem || sampleItem instanceof ApkFileItem) {
                return ContextCompat.getDrawable(context, R.drawable.ic_doc_apk);
            }
            if (sampleItem instanceof SpecialFileItem) {
                // Icon chosen by the special file's type
                int iconRes=-1;
                switch (((SpecialFileItem) sampleItem).type) {
                    case 1:
                    case 4:
                        iconRes = R.drawable.ic_doc_generic;
                        break;
                    case 0:
                        iconRes = R.drawable.ic_doc_text;
                        break;
                    case 2:
                        iconRes = R.drawable.ic_doc_folder;
                        break;
                    case 3:
                        iconRes = R.drawable.ic_doc_image;
                        break;
                }
                // A type outside 0 to 4 leaves iconRes at -1 and falls through to a null icon.
                if (iconRes != -1)
                    return ContextCompat.getDrawable(context, iconRes);
            }
            return null;
        }
    }

    /**
     * Wraps one file item, and each override handles a null item.
     */
    public static class ChildItem extends CleanItem {
        public FileItem item;

        public ChildItem(FileItem file) {
            item = file;
        }

        @Override
        public String getPath() {
            return item == null ? null : item.getPath();
        }

        @Override
        public Object getKey() {
            // Special files are keyed by their type value and other items by their runtime class,
            // so children of one kind share a key.
            return item instanceof SpecialFileItem ? ((SpecialFileItem) item).type : (item == null ? null : item.getClass());
        }

        @Override
        public CharSequence name() {
            return item == null ? "" : item.name();
        }

        @Override
        public CharSequence getSubtitle() {
            return item == null ? "" : item.getSubtitle();
        }

        @Override
        public long size() {
            return item == null ? 0 : item.size();
        }

        @Override
        public Drawable getIcon(Context context) {
            return item == null ? null : item.getIcon(context);
        }

        @Override
        public boolean isDirectory() {
            return item != null && item.isDirectory();
        }

        @Override
        public CharSequence getTypeLabel() {
            return item == null ? "" : item.getTypeLabel();
        }
    }
}
