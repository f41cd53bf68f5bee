/*
 * Keeps the backup settings in a private preferences file: a JSON array of buckets, a JSON array
 * of entries, a next-id counter, and one time per bucket. Each read parses the stored text afresh,
 * and each write rebuilds the whole array and stores it with apply().
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

/** The backup settings: the buckets per storage root, the chosen folders and albums, and when each bucket was last backed up. */
class BackupStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("backup", Context.MODE_PRIVATE)

    fun buckets(): List<BackupBucket> {
        // A missing key reads as an empty array, so nothing saved yet gives an empty list.
        val array = JSONArray(prefs.getString(KEY_BUCKETS, "[]"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            BackupBucket(o.getLong("id"), o.getString("rootId"), Uri.parse(o.getString("uri")), o.getInt("type"),
                if (o.isNull("label")) null else o.getString("label"), o.getInt("period"))
        }
    }

    /** Saves a bucket in place of the one with its id or root, giving a new one an id; returns it as saved. */
    fun saveBucket(bucket: BackupBucket): BackupBucket {
        // A bucket without an id takes the counter's value, which starts at 1.
        val saved = if (bucket.id != null) bucket else bucket.copy(id = prefs.getLong(KEY_NEXT_ID, 1))
        val array = JSONArray()
        for (b in buckets()) {
            // Keeps only buckets that differ from the saved one in both id and root. Example:
            // stored id 1 on root A and id 2 on root B, counter 3; saving a new bucket for root B
            // gives it id 3, drops id 2 and stores [1 A, 3 B].
            if (b.id != saved.id && b.rootId != saved.rootId) array.put(toJson(b))
        }
        array.put(toJson(saved))
        // The counter becomes one past the id just saved unless it is already higher, so here it
        // goes to max(3, 3 + 1) = 4.
        prefs.edit().putString(KEY_BUCKETS, array.toString())
            .putLong(KEY_NEXT_ID, maxOf(prefs.getLong(KEY_NEXT_ID, 1), saved.id!! + 1)).apply()
        return saved
    }

    fun entries(): List<BackupEntry> {
        val array = JSONArray(prefs.getString(KEY_ENTRIES, "[]"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            BackupEntry(o.getInt("type"), o.getString("path"))
        }
    }

    fun addEntry(entry: BackupEntry) {
        // An entry equal to one already stored is not added twice.
        if (entry in entries()) return
        val array = JSONArray(prefs.getString(KEY_ENTRIES, "[]"))
        array.put(JSONObject().put("type", entry.type).put("path", entry.path))
        prefs.edit().putString(KEY_ENTRIES, array.toString()).apply()
    }

    /** Removes the entries of a type (their backup is cancelled). */
    fun removeEntries(type: Int) {
        val array = JSONArray()
        for (e in entries()) {
            if (e.type != type) array.put(JSONObject().put("type", e.type).put("path", e.path))
        }
        prefs.edit().putString(KEY_ENTRIES, array.toString()).apply()
    }

    /**
     * Keyed by bucket id, e.g. last_backup_3; reads 0 until a time is set.
     */
    fun lastBackup(bucket: BackupBucket): Long = prefs.getLong(KEY_LAST + bucket.id, 0)

    fun setLastBackup(bucket: BackupBucket, time: Long) {
        prefs.edit().putLong(KEY_LAST + bucket.id, time).apply()
    }

    private fun toJson(b: BackupBucket) = JSONObject().put("id", b.id).put("rootId", b.rootId)
        .put("uri", b.uri.toString()).put("type", b.type).put("label", b.label ?: JSONObject.NULL)
        .put("period", b.period)

    companion object {
        private const val KEY_BUCKETS = "buckets"
        private const val KEY_ENTRIES = "entries"
        private const val KEY_NEXT_ID = "next_id"
        private const val KEY_LAST = "last_backup_"
    }
}
