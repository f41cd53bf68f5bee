package com.velvonor.file.explorer.transfer.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One unit on the wire: a 5-byte header (an int, payload length + 1, then the command byte) and
 * the payload. Commands: 0 end or cancel, 1 error (the payload is the message), 2 header or item
 * attributes (JSON), 3 data.
 */
public class Packet {
    public ByteBuffer payload;
    public byte cmd;
    public boolean headerRead;

    /** A packet to read into: its buffer takes the header first. */
    public Packet() {
        payload = ByteBuffer.allocate(5);
    }

    /** A packet to send; data may be null for none. */
    public Packet(int cmd, byte[] data) {
        this(data != null ? data : new byte[0], cmd, data != null ? data.length : 0);
    }

    /** A packet to send with the first len bytes of buf. */
    public Packet(byte[] buf, int cmd, int len) {
        this.cmd = (byte) cmd;
        payload = ByteBuffer.allocate(5 + len);
        payload.putInt(len + 1);
        payload.put(this.cmd);
        payload.put(buf, 0, len);
        ((Buffer) payload).flip();
    }
}
