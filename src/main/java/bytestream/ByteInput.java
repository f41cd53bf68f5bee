/*
 * Base for the byte sources here: each subclass sets size, a long kept apart from available(), and
 * close does nothing unless it is overridden.
 */
package bytestream;

import java.io.Closeable;
import java.io.IOException;

/**
 * 字节流的抽象，它知道其大小。
 */
public abstract class ByteInput implements Closeable {

    public long size;

    public abstract int available();

    public abstract int read(byte[] buf)
            throws IOException;

    @Override
    public void close()
            throws IOException {
        // Nothing to do
    }

}
