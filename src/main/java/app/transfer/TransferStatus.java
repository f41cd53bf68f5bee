/*
 * A Parcelable snapshot of one nearby-device transfer: direction, state, progress, byte and file
 * counts, and an error text. It can be copied field by field, written to a Parcel and rebuilt from
 * one in the same field order. Equality and hash code use only id, so a snapshot with new progress
 * matches the older one of the same transfer in lists and sets.
 */
package app.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A snapshot of one transfer with a nearby device, sent to the transfer list under "EXTRA_STATUS"
 * (the transfer model's TransferInfo).
 * Two snapshots of the same transfer (same id) are equal, so a newer one replaces the older.
 */
public class TransferStatus implements Parcelable {
    /** direction */
    public static final int RECEIVE = 1;
    /**
     * SEND shares the values 1 and 2 with the state constants, so a field's meaning depends on
     * whether it is direction or state.
     */
    public static final int SEND = 2;
    /** state */
    public static final int CONNECTING = 1;
    public static final int TRANSFERRING = 2;
    public static final int FAILED = 3;
    public static final int SUCCEEDED = 4;

    public String id;
    public String deviceName;
    public int direction;
    public int state;
    public int progress;
    public long transferredBytes;
    public long totalSize;
    public int totalCount;
    public int finishedCount;
    public String error;

    /**
     * The id is left null here; snapshots whose id is never set all compare equal to each other.
     */
    public TransferStatus(String deviceName, int direction, int state) {
        this.deviceName = deviceName;
        this.direction = direction;
        this.state = state;
    }

    /**
     * Copies every field, so the new snapshot can change without touching the one it came from.
     */
    public TransferStatus(TransferStatus other) {
        id = other.id;
        deviceName = other.deviceName;
        direction = other.direction;
        state = other.state;
        progress = other.progress;
        transferredBytes = other.transferredBytes;
        totalSize = other.totalSize;
        totalCount = other.totalCount;
        finishedCount = other.finishedCount;
        error = other.error;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added to the
     * other at the same position.
     */
    protected TransferStatus(Parcel in) {
        id = in.readString();
        deviceName = in.readString();
        direction = in.readInt();
        state = in.readInt();
        progress = in.readInt();
        transferredBytes = in.readLong();
        totalSize = in.readLong();
        totalCount = in.readInt();
        finishedCount = in.readInt();
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deviceName);
        dest.writeInt(direction);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeLong(transferredBytes);
        dest.writeLong(totalSize);
        dest.writeInt(totalCount);
        dest.writeInt(finishedCount);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Progress, state and every other field are ignored; only the id decides equality.
        return o instanceof TransferStatus && Objects.equals(id, ((TransferStatus) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /** For example "Pixel: Send 42% Transferring". */
    @Override
    public String toString() {
        // A direction or state outside the constants gives an empty word, for example "Phone:  50%
        // ".
        String dir = direction == RECEIVE ? "Receive" : direction == SEND ? "Send" : "";
        String st = state == CONNECTING ? "Connecting" : state == TRANSFERRING ? "Transferring"
                : state == FAILED ? "Failed" : state == SUCCEEDED ? "Succeeded" : "";
        return deviceName + ": " + dir + " " + progress + "% " + st + (error != null ? " (" + error + ")" : "");
    }

    /**
     * Parcel reads use this creator to rebuild snapshots and arrays of them.
     */
    public static final Creator<TransferStatus> CREATOR = new Creator<TransferStatus>() {
        @Override
        public TransferStatus createFromParcel(Parcel in) {
            return new TransferStatus(in);
        }

        @Override
        public TransferStatus[] newArray(int size) {
            return new TransferStatus[size];
        }
    };
}
