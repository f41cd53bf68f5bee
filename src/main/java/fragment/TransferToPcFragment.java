/*
 * Runs an HTTP server and an FTP server over the primary storage folder while the page's view
 * exists, and shows their addresses. onViewCreated starts both, the switch toggles them, and
 * onDestroyView stops them. After each change, onContentLoaded rebuilds the summary, the browser
 * card, the FTP row and the button text from the servers' current state. A null httpServer stands
 * for a stopped or failed HTTP server. The FTP server object lives as long as the fragment and
 * reports its own state.
 */
package fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.server.ServerSettings;
import com.velvonor.file.explorer.server.TransferFtpServer;
import com.velvonor.file.explorer.server.transfer.TransferH5Server;
import com.velvonor.file.explorer.ui.MultiAddressCardView;
import com.velvonor.file.explorer.ui.TextWithCopyShareView;

import java.io.File;
import java.util.Collections;

import app.ui.ContentBaseFragment;
import model.RootInfo;
import unnamed.AddressGroup;

/**
 * The "transfer to PC" page: while it is open, primary storage is served to a browser (the file
 * server with its JSON API) and to FTP clients on the same network; it shows both addresses, with
 * copy, share and a QR code. Its button stops and starts the servers; leaving the page stops them.
 */
public class TransferToPcFragment extends ContentBaseFragment {

    public RootInfo root;
    public TransferH5Server httpServer;
    public final TransferFtpServer ftpServer = new TransferFtpServer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = getArguments() != null ? getArguments().getParcelable("root") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_to_pc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.server_switch).setOnClickListener(v -> {
            // If either server runs, a tap stops both; only when both are down does it start them,
            // so a half-failed start still shows Stop.
            if (isRunning()) {
                stopServers();
            } else {
                startServers();
            }
            onContentLoaded();
        });
        // Starting here, with the stop in onDestroyView, means a view recreated from the back
        // stack starts the servers again.
        startServers();
        onContentLoaded();
    }

    @Override
    public void onDestroyView() {
        stopServers();
        super.onDestroyView();
    }

    /** The folder served: primary storage. */
    public static File servedFolder() {
        RootInfo primary = FileApp.app.contentNotifier.getPrimaryRoot();
        // Falls back to the external storage directory when there is no primary root or it has no
        // path.
        return primary != null && primary.path != null ? new File(primary.path)
                : Environment.getExternalStorageDirectory();
    }

    public void startServers() {
        File folder = servedFolder();
        try {
            // The field is set only after start() returns; any exception leaves httpServer null,
            // which the page shows as stopped.
            TransferH5Server server = new TransferH5Server(folder);
            server.start();
            httpServer = server;
        } catch (Exception e) {
            httpServer = null;
        }
        try {
            ftpServer.start(ServerSettings.host(), ServerSettings.ftpPort(), folder);
        } catch (Exception e) {
            // A failed FTP start is met with stop(), and the HTTP server stays as it is, so each
            // server can fail on its own.
            ftpServer.stop();
        }
    }

    public void stopServers() {
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
        ftpServer.stop();
    }

    public boolean isRunning() {
        return httpServer != null || ftpServer.isRunning();
    }

    /** Shows the addresses again; the servers may have stopped or started. */
    @Override
    public void onContentLoaded() {
        View view = getView();
        // A call can arrive after the view is gone; with no view there is nothing to update.
        if (view == null) return;
        String host = ServerSettings.host();
        RootInfo primary = FileApp.app.contentNotifier.getPrimaryRoot();
        ((TextView) view.findViewById(R.id.summary)).setText(getString(R.string.transfer_to_pc_summary,
                primary != null && primary.title != null ? primary.title : getString(R.string.root_transfer_to_pc)));

        String http = httpServer != null ? "http://" + host + ":" + httpServer.getListeningPort() : null;
        MultiAddressCardView card = view.findViewById(R.id.address_card);
        card.setGroups(Collections.singletonList(new AddressGroup(getString(R.string.transfer_to_pc_browser),
                http, getString(R.string.transfer_to_pc_stopped), true, true)));

        TextWithCopyShareView ftp = view.findViewById(R.id.ftp_address);
        // The row follows the FTP server's own state, so copy and share are off whenever it is not
        // running.
        if (ftpServer.isRunning()) {
            ftp.setText("ftp://" + host + ":" + ftpServer.getPort());
            ftp.setCopyShareEnable(true);
        } else {
            ftp.setText(R.string.transfer_to_pc_stopped);
            ftp.setCopyShareEnable(false);
        }
        ((Button) view.findViewById(R.id.server_switch)).setText(isRunning()
                ? R.string.transfer_to_pc_stop : R.string.transfer_to_pc_start);
    }
}
