package com.velvonor.file.explorer.common;


public final class FsException extends RuntimeException {

    public final String description;
    public final int errorCode;

    public FsException(int errorCode) {
        this(errorCode, 6, null, null);
    }

    /**
     * Bit 2 replaces description with the error code as text, and bit 4 drops the cause. The
     * one-argument form passes 6, which sets both.
     */
    public FsException(int errorCode, int defaultsMask, String description, Throwable t) {
        this(errorCode, (defaultsMask & 2) != 0 ? String.valueOf(errorCode) : description, (defaultsMask & 4) != 0 ? null : t);
    }

    public FsException(int errorCode, String description, Throwable t) {
        super(description, t);
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public final String toString() {
        String str = super.toString();
        return "err=" + this.errorCode + " " + str;
    }
}
