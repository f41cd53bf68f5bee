/*
 * Wraps a raw tick count as a value object with equality, hashing and a Date-based string form.
 */
package filetime;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileTime {
    public final long ticks;

    public FileTime(long ticks) {
        this.ticks = ticks;
    }

    public long toMillis() {
        // Subtracts a fixed offset and treats the remainder as 100-nanosecond units, so ticks
        // equal to the offset plus 10000 give 1 millisecond.
        return TimeUnit.MILLISECONDS.convert((ticks - 116444736000000000L)
                * 100, TimeUnit.NANOSECONDS);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FileTime.class != obj.getClass()) {
            return false;
        }
        FileTime other = ((FileTime) obj);
        return this.ticks == other.ticks;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does.
        return (int) (this.ticks ^ this.ticks >>> 32);
    }

    @Override
    public String toString() {
        return new Date(toMillis()).toString();
    }
}
