package unnamed;

import android.database.MatrixCursor;

/** Adds a row's values by column name, value first; columns the cursor lacks are skipped. */
public final class CursorRowBuilder {
    private final MatrixCursor.RowBuilder row;

    CursorRowBuilder(MatrixCursor.RowBuilder row) {
        this.row = row;
    }

    public CursorRowBuilder add(Object value, String column) {
        row.add(column, value);
        return this;
    }
}
