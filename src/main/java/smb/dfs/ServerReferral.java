/*
 * Reads a server referral: flags is cleared and target is a null-terminated Unicode string read at
 * the current position.
 */
package smb.dfs;

import buffer.Buffer;
import packet.SmbBuffer;
import util.bitflags.Charsets;

public class ServerReferral extends Referral {
    @Override
    public void readFields(SmbBuffer readable, int pos) throws Buffer.BufferException {
        flags = 0;
        target = readable.readNullTerminatedString(Charsets.UNICODE);
    }
}
