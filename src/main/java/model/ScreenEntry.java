/*
 * Describes a tab page as data that can be parcelled: the class name is instantiated later and the
 * args bundle is handed to that fragment. Only title can change after construction; args is a
 * fixed Bundle whose contents may be added to.
 */
package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the main screen's tabs: the fragment class to create, its title and arguments.
 * A single page opens at most once.
 */
public class ScreenEntry implements Parcelable {
    public final String clsName;
    public String title;
    public final boolean single;
    /**
     * Final, so the parcel reader copies the read bundle into it instead of replacing it.
     */
    public final Bundle args = new Bundle();

    public ScreenEntry(String clsName, String title, boolean single) {
        this.clsName = clsName;
        this.title = title;
        this.single = single;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clsName);
        dest.writeString(title);
        dest.writeInt(single ? 1 : 0);
        dest.writeBundle(args);
    }

    public static final Creator<ScreenEntry> CREATOR = new Creator<ScreenEntry>() {
        @Override
        public ScreenEntry createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order
            // clsName, title, single.
            ScreenEntry entry = new ScreenEntry(in.readString(), in.readString(), in.readInt() != 0);
            // ScreenEntry's class loader lets parcelable values inside args be unmarshalled.
            Bundle args = in.readBundle(ScreenEntry.class.getClassLoader());
            if (args != null) entry.args.putAll(args);
            return entry;
        }

        @Override
        public ScreenEntry[] newArray(int size) {
            return new ScreenEntry[size];
        }
    };
}
