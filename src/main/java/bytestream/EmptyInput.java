/*
 * Reports the size it is given, while available and read always return 0, so it never delivers any
 * bytes.
 */
package bytestream;

/**
 * {@link ByteInput} implementation for empty data
 *
 */
public class EmptyInput extends ByteInput {
    public EmptyInput(long size) {
        this.size = size;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public int read(byte[] buf) {
        return 0;
    }
}
