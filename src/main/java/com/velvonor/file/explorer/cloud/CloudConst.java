package com.velvonor.file.explorer.cloud;

/**
 * Keys of the extras that the cloud sign-in screens return.
 */
public final class CloudConst {
    /** The signed-in file system's authority. */
    public static final String KEY_CLOUD_PATH = "cloud_path";

    private CloudConst() {
    }
}
