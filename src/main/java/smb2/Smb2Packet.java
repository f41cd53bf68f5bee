/*
 * Builds an SMB2 packet from raw bytes by handing a new Smb2Header and the bytes to SmbPacket.
 */
package smb2;

import buffer.DataBuffer;
import packet.SmbPacket;

public class Smb2Packet extends SmbPacket<Smb2Header> {

    /**
     * Instantiates a new smb2 packet.
     */
    public Smb2Packet(byte[] in) throws DataBuffer.BufferException {
        super(new Smb2Header(), in);
    }
}
