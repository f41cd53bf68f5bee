/*
 * Stores a FileTime's 64-bit tick count as two unsigned 32-bit words, low word first, and rebuilds
 * it in the same order.
 */
package filetime;

import buffer.DataBuffer;

public class FileTimeIo {

    public static void write(FileTime time, DataBuffer<?> out) {
        long ticks = time.ticks;
        out.endianness.writeUInt32(out, ticks & 0xffffffffL);
        out.endianness.writeUInt32(out, (ticks >> 32) & 0xffffffffL);
    }

    public static FileTime read(DataBuffer<?> in)
            throws DataBuffer.BufferException {
        // Java evaluates the left operand first, so the first word read becomes the low half.
        long i0 = in.readUInt32() | (in.readUInt32() << 32);
        return new FileTime(i0);
    }
}
