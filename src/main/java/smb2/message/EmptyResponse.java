/*
 * Decodes a response by skipping two bytes of body and keeps nothing from them.
 */
package smb2.message;

import bytes.Buffer;
import packet.PacketBuffer;
import smb2.Smb2Message;

public class EmptyResponse extends Smb2Message {
    @Override public void decode(PacketBuffer buffer) throws Buffer.ParseException {
        buffer.skip(2);
    }
}
