/*
 * Encodes a write command whose payload comes from a ByteInput: the header fields describe the
 * length and file offset, and the payload follows in 64 KiB chunks. dataSource.size serves as the
 * running file offset, so consecutive requests on one source continue where the previous one
 * stopped.
 */
package smb2.message;

import java.io.IOException;

import bytestream.ByteInput;
import packet.PacketBuffer;
import errors.WriteException;
import smb2.FileId;
import smb2.Session;
import smb2.Smb2Command;
import smb2.Smb2DataMessage;

public class WriteRequest extends Smb2DataMessage {
    public final FileId fileId;
    public final ByteInput dataSource;

    public WriteRequest(Session session, FileId fileId, long processId, long treeId, ByteInput dataSource, int remoteOffset) {
        // The data length is capped by what the source still holds: a remoteOffset of 65536 with
        // 10000 available gives 10000.
        super(0x31, session, Smb2Command.SMB2_WRITE, processId, treeId, Math.min(remoteOffset, dataSource.available()));
        this.fileId = fileId;
        this.dataSource = dataSource;
    }

    @Override public void encode(PacketBuffer buffer) {
        buffer.endianness.writeUInt16(buffer, structureSize);
        buffer.endianness.writeUInt16(buffer, 0x70);
        buffer.endianness.writeUInt32(buffer, dataLength());
        buffer.endianness.writeUInt64(buffer, dataSource.size);
        buffer.putRawBytes(fileId.persistentId);
        buffer.putRawBytes(fileId.volatileId);
        buffer.endianness.writeUInt32(buffer, 0L);
        // Bytes left beyond this request, floored at zero: with 100000 available and a length of
        // 65536, it writes 34464.
        buffer.endianness.writeUInt32(buffer, Math.max(0, dataSource.available() - dataLength()));
        buffer.endianness.writeUInt16(buffer, 0);
        buffer.endianness.writeUInt16(buffer, 0);
        buffer.endianness.writeUInt32(buffer, 0L);
        ByteInput source = dataSource;
        int chunks = chunkCount();
        byte[] chunk = new byte[65536];
        int i = 0;
        // copy the payload chunk by chunk, advancing the source position
        while (i < chunks) {
            try {
                int read = source.readChunk(chunk);
                buffer.putBytes(chunk, 0, read);
                source.size += (long) read;
                i++;
            } catch (IOException e) {
                // Wrapped because encode declares no checked exceptions.
                throw new WriteException(e);
            }
        }
    }
}
