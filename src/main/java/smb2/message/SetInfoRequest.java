/*
 * Builds a set-info command that carries an opaque payload for one open file. encode writes the
 * fixed fields, then both halves of the file id, then the payload bytes, in that order.
 */
package smb2.message;

import java.util.Set;

import packet.PacketBuffer;
import smb2.FileId;
import smb2.Session;
import smb2.Smb2Command;
import smb2.Smb2Message;
import scan.ScanUtils;
import text.Strings;
import util.bitflags.BitValued;

public class SetInfoRequest extends Smb2Message {
    public final FileId fileId;
    public final int infoType;
    public final int fileInfoClass;
    public final Set<Object> extraData;
    public final byte[] buffer;

    public SetInfoRequest(Session session, long processId, long treeId, int infoType, FileId fileId, int fileInfoClass, Set extra, byte[] buffer) {
        super(0x21, session, Smb2Command.SMB2_SET_INFO, processId, treeId);
        this.fileId = fileId;
        this.infoType = infoType;
        this.fileInfoClass = fileInfoClass;
        // A null payload becomes an empty array, so encode writes a length of 0 and appends no
        // trailing bytes.
        this.buffer = buffer == null ? new byte[0] : buffer;
        this.extraData = extra;
    }

    @Override public void encode(PacketBuffer buffer) {
        buffer.endianness.writeUInt16(buffer, structureSize);
        buffer.putByte((byte) (int) ScanUtils.asLong(infoType));
        // A fileInfoClass of 0 is written directly as 0 and does not pass through Strings.toValue.
        buffer.putByte(fileInfoClass == 0 ? (byte) 0 : (byte) (int) Strings.toValue(fileInfoClass));
        buffer.endianness.writeUInt32(buffer, this.buffer.length);
        buffer.endianness.writeUInt16(buffer, 0x60);
        buffer.putRawBytes(PacketBuffer.RESERVED);
        // A null extraData produces a flags word with no bits set.
        long fl = extraData == null ? 0L : BitValued.BitFlags.toMask(extraData);
        buffer.endianness.writeUInt32(buffer, fl);
        buffer.putRawBytes(fileId.persistentId);
        buffer.putRawBytes(fileId.volatileId);
        buffer.putRawBytes(this.buffer);
    }
}
