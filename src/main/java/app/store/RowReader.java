package app.store;

import android.database.Cursor;

/**
 * The caller owns and advances the cursor; moving or closing it here would skip rows.
 */
public interface RowReader {
    /**
     * Called once for each row of a query result.
     */
    void readRow(Cursor cursor);
}
