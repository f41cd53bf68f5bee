/*
 * Reads a referral entry whose layout depends on the NameListReferral bit already set in flags.
 * Without it, three offset strings are read and 16 bytes skipped. With it, a domain string and a
 * count of Unicode names are read from an offset list, and the read position is then restored.
 */
package smb.dfs;

import java.util.ArrayList;

import buffer.Buffer;
import packet.SmbBuffer;
import util.bitflags.BitValued.BitFlags;
import util.bitflags.Charsets;

public class ListReferral extends Referral {
    @Override
    public void readFields(SmbBuffer readable, int pos) throws Buffer.BufferException {
        path = readable.readUInt32();
        if (!BitFlags.hasFlag(flags, ReferralKind.NameListReferral)) {
            primary = readOffsetString(readable, pos, readable.readUInt16());
            secondary = readOffsetString(readable, pos, readable.readUInt16());
            target = readOffsetString(readable, pos, readable.readUInt16());
            // Skips the 16 bytes after the offsets so reading ends past this entry.
            readable.skip(16);
        } else {
            domain = readOffsetString(readable, pos, readable.readUInt16());
            int namesNum = readable.readUInt16();
            int nameListOffset = readable.readUInt16();

            // A namesNum of 0 gives an empty list and reads no names.
            names = new ArrayList<>(namesNum);
            // read the name list at its offset, then restore the read position
            int cur = readable.readPosition;
            // The offset is relative to pos: pos 100 with offset 40 reads names from 140.
            readable.readPosition = pos + nameListOffset;
            for (int i = 0; i < namesNum; i++) {
                String name = readable.readNullTerminatedString(Charsets.UNICODE);
                names.add(name);
            }
            readable.readPosition = cur;
        }
    }
}
