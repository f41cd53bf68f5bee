package roots;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import model.DocumentInfo;

/**
 * The folders the picker has walked into, the current one on top (push, pop, peek work on the
 * head). It is kept across recreation as a parcel.
 */
public class DocumentStack extends LinkedList<DocumentInfo> implements Parcelable {

    public DocumentStack() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Creator<DocumentStack> CREATOR = new Creator<DocumentStack>() {
        @Override
        public DocumentStack createFromParcel(Parcel in) {
            DocumentStack stack = new DocumentStack();
            in.readTypedList(stack, DocumentInfo.CREATOR);
            return stack;
        }

        @Override
        public DocumentStack[] newArray(int size) {
            return new DocumentStack[size];
        }
    };
}
