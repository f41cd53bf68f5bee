package com.velvonor.file.explorer.transfer.model;

import java.util.Map;

/** A shared link: its attributes ("url") are all it has; it carries no data. */
public class UrlItem extends Item {

    public UrlItem(Map<String, ?> attrs) {
        super(attrs);
    }

    @Override
    public void open(Mode mode) {
    }

    @Override
    public int read(byte[] buffer) {
        return 0;
    }

    @Override
    public void write(byte[] data) {
    }

    @Override
    public void close() {
    }
}
