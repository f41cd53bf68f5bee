/*
 * Reads a domain referral entry. flags is cleared and one 32-bit value is skipped. Then path is
 * read, followed by three 16-bit offsets, each resolved against pos into the primary, secondary
 * and target strings.
 */
package smb.dfs;

import buffer.Buffer;
import packet.SmbBuffer;

public class DomainReferral extends Referral {
    @Override
    public void readFields(SmbBuffer readable, int pos) throws Buffer.BufferException {
        flags = 0;
        readable.readUInt32();
        path = readable.readUInt32();
        int primaryOfs = readable.readUInt16();
        int secondaryOfs = readable.readUInt16();
        int targetOfs = readable.readUInt16();
        primary = readOffsetString(readable, pos, primaryOfs);
        secondary = readOffsetString(readable, pos, secondaryOfs);
        target = readOffsetString(readable, pos, targetOfs);
    }
}
