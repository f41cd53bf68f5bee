package bytestream;

/**
 * {@link ByteInput} implementation to read from a byte[]
 *
 */
public class ByteArrayInput extends ByteInput {
    /**
     * The array is read from starting at position. Only remaining bytes are served from it.
     */
    public final byte[] data;
    public int position;
    public int remaining;

    /**
     * 创建一个新的 {@link ByteArrayInput}
     *
     * @param data      字节数组
     * @param offset    偏移
     * @param remaining 要读取的字节数
     * @param size      大小
     */
    public ByteArrayInput(byte[] data, int offset, int remaining, long size) {
        this.data = data;
        // size is kept separately from remaining and is never changed by read().
        this.size = size;
        this.position = offset;
        this.remaining = remaining;
    }

    @Override
    public int available() {
        return this.remaining;
    }

    @Override
    public int read(byte[] buf) {
        // Copies min(buf.length, remaining) bytes. Once the input is exhausted this returns 0, not
        // -1.
        int rln = buf.length > this.remaining ? this.remaining : buf.length;
        System.arraycopy(data, position, buf, 0, rln);
        this.position += rln;
        this.remaining -= rln;
        return rln;
    }
}
