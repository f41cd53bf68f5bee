package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.ui.ContentBaseFragment;
import model.RootInfo;

/**
 * The "transfer to PC" page: tells the user which address to open in a browser on a computer in
 * the same network to reach the files of the root given in the "root" argument.
 */
public class TransferToPcFragment extends ContentBaseFragment {
    /** The port the app's file server listens on. */
    public static final int PORT = 1212;

    public RootInfo root;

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
        onContentLoaded();
    }

    /** Shows the address again; the network may have changed since the page opened. */
    @Override
    public void onContentLoaded() {
        View view = getView();
        if (view == null) return;
        TextView address = view.findViewById(R.id.address);
        TextView summary = view.findViewById(R.id.summary);
        String host = findLocalAddress();
        if (host == null) {
            address.setText(R.string.transfer_to_pc_no_network);
        } else {
            address.setText("http://" + host + ":" + PORT);
        }
        summary.setText(getString(R.string.transfer_to_pc_summary,
                root != null && root.title != null ? root.title : getString(R.string.root_transfer_to_pc)));
    }

    /** The device's first IPv4 address that is not the loopback one, or null. */
    public static String findLocalAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // No readable network interfaces: no address to show.
        }
        return null;
    }
}
