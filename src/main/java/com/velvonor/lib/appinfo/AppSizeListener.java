package com.velvonor.lib.appinfo;

/**
 * Receives an app's sizes: the APK and its split and library files, and its data.
 */
public interface AppSizeListener extends SizeLoader.Listener {
    void onSizes(long codeSize, long dataSize);
}
