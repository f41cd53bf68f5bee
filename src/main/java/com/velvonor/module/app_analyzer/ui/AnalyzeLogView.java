/*
 * Ad callback that passes each message it receives to the analyzer host's handleMessage; the
 * activity argument is not kept.
 */
package com.velvonor.module.app_analyzer.ui;

import ads.NoOpAdCallback;
import analysis.AnalyzerModule;

public class AnalyzeLogView extends NoOpAdCallback {

    public final AnalyzerModule.Host listener;

    public AnalyzeLogView(AppsAnalyzeActivity activity, AnalyzerModule.Host listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public void onMessage(String s) {
        listener.handleMessage(s);
    }
}
