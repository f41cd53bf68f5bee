package com.velvonor.file.explorer;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppSettings;
import app.prefs.PrefStore;

/**
 * What the main screen shows and how: the requested action and MIME types, the root mode and the
 * display preferences (view, sort, size, thumbnails, hidden files) and the current search. A state
 * read back from a parcel is marked restored.
 */
public class DisplayState implements Parcelable {
    public int action;
    public String[] acceptMimes;
    public boolean allowMultiple;
    public boolean localOnly;
    public boolean rootMode;
    public int viewMode;
    public int sortMode;
    public boolean showSize;
    public boolean showThumbnail;
    public boolean showHiddenFiles;
    public String currentSearch;
    public boolean restored;

    /** A fresh state starts with the display preferences as they are saved. */
    public DisplayState() {
        viewMode = AppSettings.getFileViewMode();
        sortMode = AppSettings.getFileSortMode();
        showSize = PrefStore.getBoolean("file_size", true);
        showThumbnail = AppSettings.isThumbnailEnabled();
        showHiddenFiles = AppSettings.isFileHidden();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(action);
        out.writeStringArray(acceptMimes);
        out.writeInt(allowMultiple ? 1 : 0);
        out.writeInt(localOnly ? 1 : 0);
        out.writeInt(rootMode ? 1 : 0);
        out.writeInt(viewMode);
        out.writeInt(sortMode);
        out.writeInt(showSize ? 1 : 0);
        out.writeInt(showThumbnail ? 1 : 0);
        out.writeInt(showHiddenFiles ? 1 : 0);
        out.writeString(currentSearch);
    }

    public static final Creator<DisplayState> CREATOR = new Creator<DisplayState>() {
        @Override
        public DisplayState createFromParcel(Parcel in) {
            DisplayState state = new DisplayState();
            state.action = in.readInt();
            state.acceptMimes = in.createStringArray();
            state.allowMultiple = in.readInt() != 0;
            state.localOnly = in.readInt() != 0;
            state.rootMode = in.readInt() != 0;
            state.viewMode = in.readInt();
            state.sortMode = in.readInt();
            state.showSize = in.readInt() != 0;
            state.showThumbnail = in.readInt() != 0;
            state.showHiddenFiles = in.readInt() != 0;
            state.currentSearch = in.readString();
            state.restored = true;
            return state;
        }

        @Override
        public DisplayState[] newArray(int size) {
            return new DisplayState[size];
        }
    };
}
