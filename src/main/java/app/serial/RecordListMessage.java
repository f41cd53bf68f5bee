/*
 * Encodes and decodes a counted array of NamedRecord in NDR form. The fixed part holds count and a
 * referent for the array. The deferred buffer holds the conformance count followed by one reserved
 * 12-byte slot per record. Each record then reads or writes through a buffer derived at the start
 * of those slots.
 */
package app.serial;

import ndr.NdrBuffer;
import ndr.NdrObject;
import protocol.NdrException;

public class RecordListMessage extends NdrObject {

    public int count;

    public NamedRecord[] items;

    @Override
    public void decode(NdrBuffer io) throws NdrException {
        io.align(4);
        this.count = io.readInt();
        int array_items = io.readInt();

        if (array_items != 0) {
            int offset = io.deferred.readInt();
            int start = io.deferred.index;
            // 12 bytes is the fixed part of one NamedRecord, three 4-byte ints; for example, 5
            // records reserve 60 bytes.
            io.deferred.advance(offset * 12);
            if (this.items == null) {
                // Negative lengths and lengths over 65535 are rejected before allocation; an
                // existing items array is reused without this check, so it must be at least offset
                // long.
                if (offset < 0 || offset > 65535) throw new NdrException("invalid array conformance");
                this.items = new NamedRecord[offset];
            }
            NdrBuffer _io__raw_items = io.deferred.derive(start);
            for (int i = 0; i < offset; i++) {
                // Existing elements are decoded in place; only null slots get a new NamedRecord.
                if (this.items[i] == null)
                    this.items[i] = new NamedRecord();
                ((NamedRecord)this.items[i]).decode(_io__raw_items);
            }
        }
    }

    @Override
    public void encode(NdrBuffer io) throws NdrException {
        io.align(4);
        io.writeInt(this.count);
        io.writeReferent(this.items, 1);
        if (this.items != null) {
            // The conformance written is count, not items.length, so items must hold at least
            // count non-null records.
            io.deferred.writeInt(this.count);
            int start = io.deferred.index;
            io.deferred.advance(this.count * 12);
            NdrBuffer _io__raw_items = io.deferred.derive(start);
            for (int i = 0; i < this.count; i++) {
                ((NamedRecord)this.items[i]).encode(_io__raw_items);
            }
        }
    }
}
