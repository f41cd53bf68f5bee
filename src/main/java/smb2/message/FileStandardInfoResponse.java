/*
 * Keeps only endOfFile from a 16-byte body: four bytes are skipped, an unsigned 32-bit value is
 * held in a long, and the last eight bytes are skipped.
 */
package smb2.message;

import bytes.Buffer;
import packet.PacketBuffer;
import smb2.Smb2Message;

public class FileStandardInfoResponse extends Smb2Message {
    public long endOfFile;
    @Override
    public void decode(PacketBuffer buffer) throws Buffer.ParseException {
        buffer.skip(2);
        buffer.skip(2);
        endOfFile = buffer.readUInt32();
        buffer.skip(4);
        buffer.skip(2);
        buffer.skip(2);
    }
}
