package com.velvonor.lib.appinfo;

/** Progress of an export: bytes written so far and in total, then the end (copied, stopped or failed). */
public interface ProgressListener extends AppInfoActions.Listener {
    void onProgress(long current, long total);

    void onFinish();
}
