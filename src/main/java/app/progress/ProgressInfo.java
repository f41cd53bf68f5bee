/*
 * Mutable snapshot of one task's progress, passed to ProgressDialog and stored in Bundles as a
 * Parcelable. The total fields cover the whole task, while the current fields describe the file
 * being processed. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order and types. status goes first, ahead of taskName and unlike the declaration order, so
 * a new field must be added at the same position in both.
 */
package app.progress;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo implements Parcelable {

    public String taskName;

    /**
     * ProgressDialog shows the calculating text while this is 0.
     */
    public int status = 0;

    public int totalCount;
    public long totalLength;
    /**
     * Bytes done. The dialog's total percent is this over totalLength, and equality shows the
     * nearly-done text.
     */
    public long totalProgress;

    public int currentCount;
    public long currentProgress;
    /**
     * Divisor for the dialog's current-file percent.
     */
    public long currentLength;
    public String currentName;

    public long speed;
    /**
     * Remaining time, which ProgressDialog formats from seconds into hh:mm:ss.
     */
    public long leftTime;
    public String from;
    public String to;

    /**
     * Leaves every field at its Java default: zero numbers and null strings.
     */
    public ProgressInfo() {
        super();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProgressInfo{");
        builder.append("taskName='").append(taskName).append('\'');
        builder.append(", status=").append(status);
        builder.append(", totalCount=").append(totalCount);
        builder.append(", totalLength=").append(totalLength);
        builder.append(", totalProgress=").append(totalProgress);
        builder.append(", currentCount=").append(currentCount);
        builder.append(", currentProgress=").append(currentProgress);
        builder.append(", currentLength=").append(currentLength);
        builder.append(", currentName='").append(currentName).append('\'');
        builder.append(", speed=").append(speed);
        builder.append(", leftTime=").append(leftTime);
        builder.append(", from='").append(from).append('\'');
        builder.append(", to='").append(to).append('\'');
        return builder.append('}').toString();
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.taskName);
        dest.writeInt(this.totalCount);
        dest.writeLong(this.totalLength);
        dest.writeLong(this.totalProgress);
        dest.writeInt(this.currentCount);
        dest.writeLong(this.currentProgress);
        dest.writeLong(this.currentLength);
        dest.writeString(this.currentName);
        dest.writeLong(this.speed);
        dest.writeLong(this.leftTime);
        dest.writeString(this.from);
        dest.writeString(this.to);
    }

    public ProgressInfo(Parcel in) {
        this.status = in.readInt();
        this.taskName = in.readString();
        this.totalCount = in.readInt();
        this.totalLength = in.readLong();
        this.totalProgress = in.readLong();
        this.currentCount = in.readInt();
        this.currentProgress = in.readLong();
        this.currentLength = in.readLong();
        this.currentName = in.readString();
        this.speed = in.readLong();
        this.leftTime = in.readLong();
        this.from = in.readString();
        this.to = in.readString();
    }

    /**
     * Android looks up this static field named CREATOR when getParcelable rebuilds the object from
     * a Bundle.
     */
    public static final Parcelable.Creator<ProgressInfo> CREATOR
            = new Parcelable.Creator<ProgressInfo>() {
        @Override
        public ProgressInfo createFromParcel(Parcel source) {
            return new ProgressInfo(source);
        }

        @Override
        public ProgressInfo[] newArray(int size) {
            return new ProgressInfo[size];
        }
    };
}
