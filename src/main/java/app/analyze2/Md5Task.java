/*
 * Hashes one batch of entries with MD5 on the calling thread and merges the resulting groups into
 * owner.groupsByName. It uses that thread's Md5Buffer, so several tasks can run at once on
 * different threads. Directories, .nomedia files, empty or unreadable files and failed digests are
 * skipped. If owner.cancelled becomes true mid-batch, the task returns before merging, so the
 * batch adds nothing.
 */
package app.analyze2;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.files.FileUtils;
import app.scan.FileEntry;
import app.storage.local.LocalFileFactory;
import app.storage.StorageFile;

public class Md5Task implements Runnable {
    public final List<FileEntry> files;
    public final DuplicateFinder owner;

    public Md5Task(DuplicateFinder owner, List<FileEntry> files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void run() {
        DuplicateFinder.Md5Buffer buffer = owner.md5Buffers.get();
        if (buffer == null) {
            return;
        }
        Map<String, List<FileEntry>> md5Groups = buffer.md5Groups;
        // A pooled thread keeps its map across tasks; clearing it stops an earlier batch's groups
        // from being merged a second time.
        md5Groups.clear();
        for (FileEntry entry : files) {
            if (owner.cancelled) return;
            StorageFile file = LocalFileFactory.INSTANCE.fromPath(entry.getPath());
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            if (name==null ||".nomedia".equalsIgnoreCase(name.toLowerCase().toLowerCase()) ||file.length()<=0) {
                continue;
            }
            byte[] bytes = buffer.buffer;
            String md5 = null;
            if (file.canRead()) {
                try {
                    InputStream stream = file.openInputStream();
                    if (stream != null) {
                        md5 = FileUtils.computeDigest(stream, "MD5", bytes, null);
                    }
                } catch (FileNotFoundException ignored) {
                }
            }
            // An unreadable file leaves md5 null and is skipped here.
            if (TextUtils.isEmpty(md5)) continue;

            owner.addToGroup(md5, entry, md5Groups);
        }

        // Merge this thread's groups into the shared map
        synchronized (DuplicateFinder.class) {
            // The lock is class-wide, so merges from every task and every finder run one at a
            // time. A digest seen in two batches ends up in one shared list.
            for (Iterator<Map.Entry<String, List<FileEntry>>> it = md5Groups.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, List<FileEntry>> entry = it.next();
                String key = entry.getKey();
                for (FileEntry e : entry.getValue()) {
                    owner.addToGroup(key, e, owner.groupsByName);
                }
            }
        }
    }
}
