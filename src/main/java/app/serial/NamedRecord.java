/*
 * Encodes and decodes a record of name, version and label in NDR form. The fixed part holds a
 * referent marker for each string around the version int. Each string follows in a deferred buffer
 * only when it is non-null. encode and decode must keep the same field order and the same buffer
 * switching to stay compatible.
 */
package app.serial;

import ndr.NdrBuffer;
import ndr.NdrObject;
import protocol.NdrException;

public class NamedRecord extends NdrObject {

    public String name;

    public int version;

    public String label;

    @Override
    public void decode(NdrBuffer io) throws NdrException {
        io.align(4);
        int _name = io.readInt();
        version = io.readInt();
        int _label = io.readInt();
        // A zero referent means the string was null when written, so nothing is read and the field
        // keeps its previous value.
        if (_name != 0) {
            io = io.deferred;
            this.name = io.readString();
        }
        if (_label != 0) {
            this.label = io.deferred.readString();
        }
    }

    @Override
    public void encode(NdrBuffer io) throws NdrException {
        io.align(4);
        io.writeReferent(this.name, 1);
        io.writeInt(version);
        io.writeReferent(this.label, 1);
        if (this.name != null) {
            io = io.deferred;
            io.writeString(this.name);
        }
        if (this.label != null) io.deferred.writeString(this.label);
    }
}
