package browser;

import android.net.Uri;
import android.os.Parcel;

import model.DocumentInfo;

/** The page a filter row belongs to. */
public interface FilterHost {
    ActionHandler getActionHandler();

    interface ActionHandler {
        /** The document the page lists now. */
        DocumentInfo getCurrentInfo();
    }

    /**
     * A copy of doc whose uri carries the list's "type" (none: the whole list), as the recent and
     * APK chips name it and the list's provider reads it.
     */
    static DocumentInfo withType(DocumentInfo doc, String type) {
        Parcel parcel = Parcel.obtain();
        doc.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DocumentInfo copy = DocumentInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (type != null && copy.derivedUri != null) {
            copy.derivedUri = copy.derivedUri.buildUpon().appendQueryParameter("type", type).build();
        }
        return copy;
    }

    /** The type a document's list is narrowed to, or null. */
    static String typeOf(DocumentInfo doc) {
        Uri uri = doc != null ? doc.derivedUri : null;
        return uri != null ? uri.getQueryParameter("type") : null;
    }
}
