package unnamed;

import android.database.CursorWrapper;
import android.database.MatrixCursor;

/** The rows a documents provider answers, with the asked columns, built a row at a time. */
public final class DocumentCursor extends CursorWrapper {
    public DocumentCursor(String[] projection) {
        super(new MatrixCursor(projection));
    }

    public CursorRowBuilder newRow() {
        return new CursorRowBuilder(((MatrixCursor) getWrappedCursor()).newRow());
    }
}
