package com.velvonor.file.explorer.provider;

import androidx.core.content.FileProvider;

/**
 * Shares the app's files with other apps as content uris
 * (authority com.velvonor.file.explorer.FileProvider, paths in res/xml/file_paths.xml).
 */
public class ContentFileProvider extends FileProvider {
    /** The running provider, once the system has created it. */
    public static ContentFileProvider instance;
    /** Provider state; callers read it before building a uri so the class is loaded. */
    public static int sMode;

    @Override
    public boolean onCreate() {
        instance = this;
        return super.onCreate();
    }
}
