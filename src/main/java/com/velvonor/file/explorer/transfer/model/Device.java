package com.velvonor.file.explorer.transfer.model;

/** A nearby device that listens for transfers: its name and where it listens. */
public class Device {
    public final String name;
    public final String host;
    public final int port;

    public Device(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }
}
