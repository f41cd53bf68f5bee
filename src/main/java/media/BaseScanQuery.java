/*
 * Lists the files that the FileStore index holds for a type code, keeping only entries whose file
 * still exists. queryFiles collects two passes into one HashSet. The first pass covers the whole
 * type and the second covers a fixed set of download directories. Before each pass,
 * applyNonMediaFilter ANDs in the constructor's filter. Then scan turns each row into a FileInfo.
 * Subclasses pick the type code and filter, or call scan with their own selection.
 */
package media;

import android.database.Cursor;

import androidx.appcompat.widget.b0_2;

import app.info.AppInfoUtils;
import app.prefs.AppSettings;
import app.store.FileStore;
import app.store.RowReader;
import app.util.FileUtils;
import file.info.FileInfo;
import files.lookup.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class BaseScanQuery implements Query {
    /**
     * Columns requested in every scan; readRow looks each one up by name, so their order here does
     * not matter to it.
     */
    public static final String[] COLUMNS = {
            "path", "lastModified", "size", "name", "extension", "isHide", "inHidePath", "inNoMediaPath", "mimeType"
    };

    public final b0_2 filter;

    /**
     * Fixed directories under external storage that the second pass of queryFiles matches by path;
     * built once in the static block and read-only afterwards.
     */
    public static final List<String> DOWNLOAD_DIRS;

    static {
        List<String> out = new ArrayList<>();
        String root = FileUtils.EXTERNAL_STORAGE.getAbsolutePath();

        out.add(root + "/Download");
        out.add(root + "/Downloads");
        out.add(root + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");
        out.add(root + "/Android/data/com.tencent.mm/MicroMsg/Download");
        out.add(root + "/Tencent/TIMfile_recv");
        out.add(root + "/Tencent/QQfile_recv");
        out.add(root + "/Tencent/MiscroMsg/Download");

        DOWNLOAD_DIRS = Collections.unmodifiableList(out);
    }

    public BaseScanQuery() {
        this.filter = null;
    }

    public BaseScanQuery(b0_2 f) {
        this.filter = f;
    }

    /**
     * 将构造时传入的过滤条件以 AND 合并到查询对象中
     * <p>
     * 合并查询对象的过滤字符串，并把两者的参数数组依次拼接
     *
     * @param query 查询对象，包含过滤信息
     */
    public final void applyNonMediaFilter(b0_2 query) {
        // 如果过滤器为空，则直接返回
        if (filter == null) return;
        // 如果当前过滤器的过滤字符串为空，则直接返回
        if (filter.p == null) return;

        // 构建新的过滤字符串
        StringBuilder newFilter = new StringBuilder();
        // Example: query.p "inHidePath=? and isHide=? and inNoMediaPath=? " with filter.p "X"
        // becomes "(inHidePath=? and isHide=? and inNoMediaPath=? ) AND (X)"; with no query.p the
        // result is just "(X)".
        if (query.p != null) {
            newFilter.append("(").append((String) query.p).append(") AND ");
        }
        newFilter.append("(").append((String) filter.p).append(")");

        // 构建新的参数数组，并保持原有参数
        List<String> newArgs = new ArrayList<>();
        // Arguments go query first, then filter, matching the order of their placeholders, so
        // {0,0,0} plus filter args {a} gives {0,0,0,a}; a null array adds nothing.
        if (query.q!=null) {
            newArgs.addAll(Arrays.asList((String[]) query.q));
        }
        if (filter.q!=null) {
            newArgs.addAll(Arrays.asList((String[])filter.q));
        }

        // 设置查询的新过滤器和参数
        query.p = newFilter.toString();
        // Only query is rewritten and filter is left untouched, so one filter object can be merged
        // into many queries.
        query.q = newArgs.toArray(new String[0]);
    }

    /**
     * 查询文件列表
     *
     * @param type 文件类型，用于筛选特定类型的文件
     * @return 返回一个文件信息列表，列表中的文件信息满足查询条件
     */
    public List<FileInfo> queryFiles(int type) {
        // 使用HashSet存储文件信息，以确保文件信息的唯一性
        HashSet<FileInfo> list = new HashSet<>();
        // 构建查询对象，用于过滤不需要的文件
        b0_2 query = new b0_2(11, null);
        // 如果用户设置不显示隐藏文件，则在查询中排除隐藏路径、非媒体文件和隐藏文件
        if (!AppSettings.isFileHidden()) {
            // The three placeholders bind in order to the "0" arguments below; the second pass has
            // no such condition, so files in the download directories are scanned whatever this
            // setting is.
            String tmp = "inHidePath=? and isHide=? and inNoMediaPath=? ";
            query.p = tmp;
            query.q = new String[]{"0", "0", "0"};
        }
        // 应用非媒体文件过滤器
        applyNonMediaFilter(query);
        // 扫描并添加符合查询条件的文件到列表中
        scan(type, query, list);

        // 构建第二个查询对象，用于查询特定路径下的文件
        query = new b0_2(11, null);
        StringBuilder tmpBuilder = new StringBuilder();
        // One argument per directory, so the seven entries give seven placeholders.
        String[] whereArgs = new String[DOWNLOAD_DIRS.size()];
        int i = 0;
        // 遍历下载目录列表，构建查询参数
        for (String dir : DOWNLOAD_DIRS) {
            // Each clause ends with "OR "; after the loop the last three characters are deleted.
            // DOWNLOAD_DIRS is never empty, so there is always a trailing "OR " to remove.
            tmpBuilder.append("path like ? COLLATE NOCASE OR ");
            whereArgs[i] = AppInfoUtils.concatTwo(dir, "%");
            i++;
        }
        // 移除末尾多余的"OR"，并设置查询条件
        tmpBuilder.delete(tmpBuilder.length() - 3, tmpBuilder.length());
        query.p = tmpBuilder.toString();
        query.q = whereArgs;
        // 再次应用非媒体文件过滤器，并扫描查询结果
        applyNonMediaFilter(query);
        scan(type, query, list);

        // 将HashSet转换为ArrayList并返回
        return new ArrayList<>(list);
    }

    public void scan(int type, b0_2 sqlQuery, final Collection<FileInfo> outList) {
        FileStore.INSTANCE.query(type, COLUMNS, (String) sqlQuery.p, (String[]) sqlQuery.q, new RowReader() {
            @Override
            public void readRow(Cursor cursor) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
                File file = new File(path);
                // Rows whose file is gone from disk are skipped, so stale index entries never
                // reach the result.
                if (!file.exists()) return;

                // A matching modification time lets the FileInfo be built from the stored row;
                // otherwise the path is resolved again through PathResolver instead of using the
                // row.
                if (file.lastModified() == lastModified) {
                    int nameIdx = cursor.getColumnIndex("name");
                    int extensionIdx = cursor.getColumnIndex("extension");
                    int mimeTypeIdx = cursor.getColumnIndex("mimeType");
                    int sizeIdx = cursor.getColumnIndex("size");
                    int isHideIdx = cursor.getColumnIndex("isHide");
                    // The last three booleans come from isHide, inHidePath and inNoMediaPath in
                    // that order, each true only when the column holds 1.
                    int isNoMediaIdx = cursor.getColumnIndex("inHidePath");
                    int inNoMediaIdx = cursor.getColumnIndex("inNoMediaPath");
                    outList.add(new FileInfo(
                            false,
                            path,
                            cursor.getString(nameIdx),
                            cursor.getString(extensionIdx),
                            cursor.getString(mimeTypeIdx),
                            lastModified,
                            cursor.getLong(sizeIdx),
                            cursor.getInt(isHideIdx) == 1,
                            cursor.getInt(isNoMediaIdx) == 1,
                            cursor.getInt(inNoMediaIdx) == 1));
                } else {
                    // something changed in this file
                    outList.add(new FileInfo(PathResolver.INSTANCE.resolve(path), false));
                }
            }
        });
    }
}
