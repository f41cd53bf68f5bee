/*
 * Runs a background service driven only by intents: onStartCommand dispatches the three actions. A
 * listening socket turns accepted connections into incoming Transfers, and send turns shared uris
 * into outgoing ones. Every Transfer goes through start, which registers it in transfers, forwards
 * its state changes as broadcasts and runs it on the cached pool. The server channel and the NSD
 * registration are shared state, changed only under the object's lock. The listening flag is
 * mirrored into DiscoveryHelper's preferences.
 */
package com.velvonor.file.explorer.transfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.velvonor.file.explorer.server.ServerSettings;
import com.velvonor.file.explorer.transfer.model.Device;
import com.velvonor.file.explorer.transfer.model.ItemGroup;
import com.velvonor.file.explorer.transfer.model.Transfer;
import com.velvonor.file.explorer.transfer.model.TransferInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.discovery.DiscoveryHelper;
import app.prefs.PrefStore;
import app.transfer.TransferStatus;

/**
 * Sends and receives files with nearby devices. While listening (the transfer page's switch sends
 * START_LISTENING / STOP_LISTENING), it accepts connections on the transfer port, announces
 * itself for discovery, and receives each transfer into "From &lt;device&gt;" under the transfer
 * folder. SEND_TO_DEVICE sends the shared uris to a device. Each change of a transfer goes out as
 * an "EXTRA_TRANSFER_UPDATED" broadcast with its status under "EXTRA_STATUS".
 */
public class TransferService extends Service {
    /**
     * ListeningReceiver forwards its broadcast's action here unchanged.
     */
    public static final String ACTION_START_LISTENING = "com.velvonor.file.explorer.action.START_LISTENING";
    public static final String ACTION_STOP_LISTENING = "com.velvonor.file.explorer.action.STOP_LISTENING";
    public static final String ACTION_SEND = "com.velvonor.file.explorer.action.SEND_TO_DEVICE";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_DEVICE_HOST = "device_host";
    /**
     * The device port defaults to 0 when the extra is absent.
     */
    public static final String EXTRA_DEVICE_PORT = "device_port";
    /** Settings: the folder received files go under, and whether files already there are kept. */
    public static final String KEY_DIR = "transfer_dir";
    public static final String KEY_SKIP_EXISTING = "transfer_skip_existing";

    /**
     * A cached pool gives the accept loop, each send preparation and each transfer run its own
     * thread, so one long transfer never blocks another.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write, so onDestroy can iterate over the list while transfer threads remove
     * themselves from it.
     */
    public final List<Transfer> transfers = new CopyOnWriteArrayList<>();
    public ServerSocketChannel server;
    public NsdManager.RegistrationListener registration;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_LISTENING.equals(action)) {
            startListening();
        } else if (ACTION_STOP_LISTENING.equals(action)) {
            stopListening();
        } else if (ACTION_SEND.equals(action)) {
            Device device = new Device(intent.getStringExtra(EXTRA_DEVICE_NAME),
                    intent.getStringExtra(EXTRA_DEVICE_HOST), intent.getIntExtra(EXTRA_DEVICE_PORT, 0));
            // A missing stream extra sends an empty list rather than failing.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            send(device, uris != null ? uris : new ArrayList<>());
        }
        // The system will not recreate the service by itself after killing it; listening resumes
        // only when an action arrives again.
        return START_NOT_STICKY;
    }

    public static String baseDir() {
        String dir = PrefStore.prefs.getString(KEY_DIR, null);
        // With no folder chosen, received files go under the external storage's "Download" folder.
        return dir != null ? dir : new File(Environment.getExternalStorageDirectory(), "Download").getPath();
    }

    public synchronized void startListening() {
        // Calling this while already listening only rewrites the flag.
        if (server == null) {
            try {
                server = ServerSocketChannel.open();
                server.bind(new InetSocketAddress(ServerSettings.host(), ServerSettings.transferPort()));
            } catch (IOException e) {
                // A failed bind closes the half-opened channel and clears the flag, so no socket
                // is left behind.
                closeServer();
                setListening(false);
                return;
            }
            // The accept thread keeps its own reference because stopListening nulls the field
            // while that thread is still blocked in accept.
            ServerSocketChannel channel = server;
            executor.execute(() -> accept(channel));
            // The announced port is the one actually bound, which differs from the requested one
            // when transferPort() is 0.
            announce(channel.socket().getLocalPort());
        }
        setListening(true);
    }

    public synchronized void stopListening() {
        closeServer();
        // Unregistering can throw for a listener the system does not know. The error is ignored so
        // that stopping always completes.
        if (registration != null) {
            try {
                ((NsdManager) getSystemService(Context.NSD_SERVICE)).unregisterService(registration);
            } catch (RuntimeException ignored) {
            }
            registration = null;
        }
        setListening(false);
    }

    /** The port connections are accepted on, or -1 while not listening. */
    public synchronized int getListeningPort() {
        return server != null ? server.socket().getLocalPort() : -1;
    }

    private void closeServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private void setListening(boolean listening) {
        // The flag is stored where DiscoveryHelper's preferences can be read by other parts of the
        // app; apply writes it asynchronously.
        getSharedPreferences(DiscoveryHelper.PREFS, MODE_PRIVATE).edit()
                .putBoolean(DiscoveryHelper.KEY_LISTENING, listening).apply();
    }

    /** Lets nearby devices find this one under the transfer service type. */
    private void announce(int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        // The device model is the name other devices see.
        info.setServiceName(Build.MODEL);
        info.setServiceType(DiscoveryHelper.SERVICE_TYPE);
        info.setPort(port);
        // The callbacks ignore every outcome. The listener is kept only so that stopListening can
        // unregister it.
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }
        };
        try {
            ((NsdManager) getSystemService(Context.NSD_SERVICE)).registerService(info,
                    NsdManager.PROTOCOL_DNS_SD, registration);
        } catch (RuntimeException e) {
            // No service discovery here: devices that know the address can still send.
            registration = null;
        }
    }

    /** Receives each connection until the listening socket closes. */
    private void accept(ServerSocketChannel channel) {
        while (true) {
            SocketChannel client;
            try {
                // accept blocks. Closing the channel in stopListening makes it throw, which ends
                // this thread.
                client = channel.accept();
            } catch (IOException e) {
                return;
            }
            try {
                InetSocketAddress remote = (InetSocketAddress) client.getRemoteAddress();
                // The folder and skip setting are read at each connection, so a change takes
                // effect on the next connection.
                Transfer transfer = new Transfer(client, baseDir(), remote.getAddress().getHostAddress());
                transfer.skipExisting = PrefStore.getBoolean(KEY_SKIP_EXISTING, false);
                start(transfer);
            } catch (IOException e) {
                // A connection that cannot be set up is closed, and the loop goes on accepting.
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void send(Device device, List<Uri> uris) {
        // Building the groups queries content providers and walks folders, so it runs off the
        // caller's thread.
        executor.execute(() -> {
            ArrayList<ItemGroup> groups = new ArrayList<>();
            for (Uri uri : uris) {
                groups.add(ItemGroup.fromUri(this, uri));
            }
            try {
                start(new Transfer(device, Build.MODEL, groups));
            } catch (IOException e) {
                // Creating the outgoing Transfer failed. A snapshot carrying the exception message
                // is broadcast so the transfer list can show the failure.
                TransferInfo failed = new TransferInfo(device.name, 2, 3);
                failed.error = e.getMessage();
                broadcast(failed);
            }
        });
    }

    private void start(Transfer transfer) {
        // The listener is attached before the first broadcast and before run, so no state change
        // goes unreported.
        transfer.stateListeners.add(this::broadcast);
        transfers.add(transfer);
        broadcast(transfer.snapshot());
        executor.execute(() -> {
            transfer.run();
            // The transfer leaves the list once run returns.
            transfers.remove(transfer);
        });
    }

    /** Tells the transfer list. */
    public void broadcast(TransferInfo info) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent("EXTRA_TRANSFER_UPDATED").setPackage(getPackageName());
        intent.putExtra("EXTRA_STATUS", new TransferStatus(info));
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopListening();
        // Each running transfer is marked cancelled and its selector woken, so a thread blocked in
        // select returns and can see the flag.
        for (Transfer transfer : transfers) {
            transfer.cancelled = true;
            transfer.selector.wakeup();
        }
        // shutdown accepts no new tasks but lets the running ones finish on their own.
        executor.shutdown();
        super.onDestroy();
    }

    /** Starts or stops listening when the transfer page's switch asks. */
    public static class ListeningReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's action chooses which onStartCommand branch runs.
            context.startService(new Intent(context, TransferService.class).setAction(intent.getAction()));
        }
    }
}
