/*
 * Recognizes SMB2 packets by the bytes 0xFE 'S' 'M' 'B' at the start and wraps them in Smb2Packet.
 * canHandle needs at least four bytes, and read does not check the signature itself.
 */
package smb2;

import buffer.DataBuffer;
import factory.PacketFactory;
import protocol.Packet;

import java.io.IOException;

public class Smb2PacketFactory implements PacketFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandle(byte[] buf) {
        return buf[0] == (byte) 0xFE && buf[1] == 'S' && buf[2] == 'M' && buf[3] == 'B';
    }

    @Override
    public Packet read(byte[] buf) throws DataBuffer.BufferException, IOException {
        return new Smb2Packet(buf);
    }
}
