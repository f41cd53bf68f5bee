/*
 * Encodes and decodes a four-byte tree-disconnect body: a 16-bit structure size and two reserved
 * bytes, which matches the 4 passed to the superclass. The no-argument constructor gives an
 * instance for decode.
 */
package smb2.message;

import packet.PacketBuffer;
import bytes.Buffer;
import smb2.Session;
import smb2.Smb2Command;
import smb2.Smb2Message;

public class TreeDisconnectRequest extends Smb2Message {
    public TreeDisconnectRequest() {}

    @Override public void decode(PacketBuffer buffer) throws Buffer.ParseException {
        buffer.readUInt16();
        buffer.skip(2);
    }

    @Override public void encode(PacketBuffer buffer) {
        buffer.endianness.writeUInt16(buffer, structureSize);
        buffer.putReserved(2);
    }

    public TreeDisconnectRequest(Session session, long processId, long treeId) {
        super(4, session, Smb2Command.SMB2_TREE_DISCONNECT, processId, treeId);
    }
}
