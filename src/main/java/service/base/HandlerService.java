/*
 * Android service base that does its work on a background HandlerThread. onCreate builds the
 * looper and asks the subclass for its ServiceHandler, and later events reach that handler as a
 * Message tagged in arg1. onStartCommand chooses a Connection, using a RootInfo from the extras
 * when one is present, and then posts 1; onDestroy posts 2.
 */
package service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import model.RootInfo;
import connection.Connection;
import connection.ServiceHandler;

public abstract class HandlerService extends Service {
    public RootInfo root;
    public Connection fileSystem;
    public ServiceHandler handler;

    public abstract ServiceHandler createHandler(Looper looper, HandlerService service);
    public abstract void start();
    public abstract boolean isReady();
    public abstract Object createSession();

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = createHandler(thread.getLooper(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service, and this returns early
        // with no new connection and no message.
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Without extras, root keeps its value from an earlier start. Extras that lack "root"
            // set it to null, which leads to a plain Connection.
            root = (RootInfo) bundle.getParcelable("root");
        }
        if (root == null) {
            this.fileSystem = Connection.create(getApplicationContext());
        } else {
            this.fileSystem = Connection.createWithRoot(getApplicationContext(), root);
        }
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
        return START_STICKY;
    }
}
