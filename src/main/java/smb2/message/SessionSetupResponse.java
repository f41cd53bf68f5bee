/*
 * Decodes a 14-byte body. After two skipped bytes it keeps securityMode, discards one byte and one
 * 32-bit word, and turns the next two 32-bit masks into enum sets of ShareCapability and FileTime.
 */
package smb2.message;

import java.util.Set;

import bytes.Buffer;
import filetime.FileTime;
import packet.PacketBuffer;
import smb2.Smb2Message;
import smb2.ShareCapability;
import util.bitflags.BitValued;

public class SessionSetupResponse extends Smb2Message {
    public byte securityMode;
    public Set<ShareCapability> securityBlobs;
    public Set<FileTime> cipherList;

    @Override public void decode(PacketBuffer buffer) throws Buffer.ParseException {
        buffer.skip(2);
        securityMode = buffer.readByte();
        buffer.readByte();
        buffer.readUInt32();
        securityBlobs = BitValued.BitFlags.toEnumSet(buffer.readUInt32(), ShareCapability.class);
        cipherList = BitValued.BitFlags.toEnumSet(buffer.readUInt32(), FileTime.class);
    }
}
