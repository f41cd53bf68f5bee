/*
 * Encodes and decodes one optional string in NDR form: a referent int in the fixed part and, when
 * non-null, the string in the deferred buffer.
 */
package app.serial;

import ndr.NdrBuffer;
import ndr.NdrObject;
import protocol.NdrException;

public class StringMessage extends NdrObject {

    public String value;

    @Override
    public void decode(NdrBuffer io) throws NdrException {
        io.align(4);
        int _value = io.readInt();
        // Zero means null was written; value is then left as it was.
        if (_value != 0) {
            this.value = io.deferred.readString();
        }
    }

    @Override
    public void encode(NdrBuffer io) throws NdrException {
        io.align(4);
        io.writeReferent(this.value, 1);
        if (this.value != null) io.deferred.writeString(this.value);
    }
}
