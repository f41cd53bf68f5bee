package app.fileutil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.folder.CreateConnectionDialog;
import network.Connection;

/**
 * Opens the connection dialog: empty for a new connection of a protocol, or filled in with a
 * saved connection to edit.
 */
public class ProtocolLauncher {

    /** A new connection of the scheme ("ftp", "smb", "webdav"). */
    public static void launch(AppCompatActivity activity, String scheme) {
        Connection connection = new Connection();
        connection.scheme = scheme;
        Bundle args = new Bundle();
        args.putParcelable("connection", connection);
        show(activity, args);
    }

    public static void editConnection(AppCompatActivity activity, int connectionId) {
        Bundle args = new Bundle();
        args.putInt("connection_id", connectionId);
        show(activity, args);
    }

    private static void show(AppCompatActivity activity, Bundle args) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved()) return;
        CreateConnectionDialog dialog = new CreateConnectionDialog();
        dialog.setArguments(args);
        dialog.show(fm, "create_connection");
    }
}
