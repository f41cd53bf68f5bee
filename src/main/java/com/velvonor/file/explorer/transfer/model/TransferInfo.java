package com.velvonor.file.explorer.transfer.model;

import app.transfer.TransferStatus;

/**
 * The state of one transfer as Transfer keeps it: the transfer list's TransferStatus (direction 1
 * receive, 2 send; state 1 connecting, 2 transferring, 3 failed, 4 succeeded).
 */
public class TransferInfo extends TransferStatus {

    public TransferInfo(String deviceName, int direction, int state) {
        super(deviceName, direction, state);
    }

    public TransferInfo(TransferInfo other) {
        super(other);
    }
}
