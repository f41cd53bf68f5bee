/*
 * Offers handlers that each take a View: startScanner runs FileScanner.instance.scan, and queryDb
 * logs every Record from RecordDao.of(5).queryAll() under the tag TestUser, each on its own fresh
 * thread.
 */
package com.velvonor.file.explorer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.ui.BaseActivity;
import app.explorer.core.common.data.db.RecordDao;
import app.explorer.core.common.data.model.Record;
import app.explorer.core.common.data.scan.FileScanner;

import java.util.Iterator;

public class TestActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    public void startScanner(View view) {
        // A new thread is started per call, so repeated calls run scans concurrently instead of
        // queueing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileScanner.instance.scan();
            }
        }).start();
    }

    public void testSmb(View view) {
    }

    public void queryDb(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordDao dao = RecordDao.of(5);
                Iterator<Record> iterator = dao.queryAll().iterator();
                // Each Record is logged through its string form; an empty result logs nothing.
                while (iterator.hasNext()) {
                    Record next = iterator.next();
                    Log.i("TestUser", "run: " + next);
                }
            }
        }).start();
    }

    @Override
    public String getPageName() {
        return "Test";
    }
}
