/*
 * Adapts a DataBuffer to ByteInput by copying straight from its data array at readPos and moving
 * readPos forward itself.
 */
package bytestream;

import buffer.DataBuffer;

import java.io.IOException;

/**
 * {@link ByteInput} implementation to read from a {@link DataBuffer}
 *
 */
public class BufferInput extends ByteInput {

    public DataBuffer<?> buffer;

    public BufferInput(DataBuffer<?> buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        return this.buffer.available();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        // Reads are clamped to what the buffer holds: a 16-byte array with 10 bytes available
        // copies 10 and returns 10. An exhausted buffer returns 0, not -1, and a BufferException
        // is rethrown as IOException.
        int rln = buf.length;

        if (this.buffer.available() < buf.length) {
            rln = this.buffer.available();
        }
        try {
            this.buffer.ensureAvailable(rln);
            System.arraycopy(this.buffer.data, this.buffer.readPos, buf, 0, rln);
            this.buffer.readPos += rln;
        } catch (DataBuffer.BufferException e) {
            throw new IOException(e);
        }
        return rln;
    }
}
