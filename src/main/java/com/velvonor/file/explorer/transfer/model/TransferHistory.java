package com.velvonor.file.explorer.transfer.model;

import database.Entity;

/** One row of transfer_history: a file or folder sent (direction 1) or received (2). */
public class TransferHistory implements Entity {
    public final Long id;
    public final String transferId;
    public final String deviceName;
    public final String rootUri;
    public final long time;
    public final long size;
    public final int direction;
    public final String mimeType;
    public final boolean fileDeleted;

    public TransferHistory(Long id, String transferId, String deviceName, String rootUri, long time,
                           long size, int direction, String mimeType, boolean fileDeleted) {
        this.id = id;
        this.transferId = transferId;
        this.deviceName = deviceName;
        this.rootUri = rootUri;
        this.time = time;
        this.size = size;
        this.direction = direction;
        this.mimeType = mimeType;
        this.fileDeleted = fileDeleted;
    }
}
