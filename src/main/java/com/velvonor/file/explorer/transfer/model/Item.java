package com.velvonor.file.explorer.transfer.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One file (or link) in a transfer. Its attributes go over the wire as JSON before its data:
 * "type" ("file" or "url"), "name" (the path relative to the save folder), "size".
 */
public abstract class Item {

    public enum Mode {
        Read, Write
    }

    public final Map<String, Object> attrs;

    protected Item(Map<String, ?> attrs) {
        this.attrs = new HashMap<>(attrs);
    }

    public Map<String, Object> getAttributes() {
        return attrs;
    }

    public <T> T get(String key, T defaultValue, Class<T> type) {
        Object value = attrs.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /** A number attribute; JSON gives numbers as doubles. A required one that is missing fails. */
    public long getLong(String key, boolean required) throws IOException {
        Object value = attrs.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (required) {
            throw new IOException("missing item attribute: " + key);
        }
        return 0;
    }

    public abstract void open(Mode mode) throws IOException;

    /** Reads the next bytes into buffer; the count read. */
    public abstract int read(byte[] buffer) throws IOException;

    public abstract void write(byte[] data) throws IOException;

    public abstract void close() throws IOException;
}
