package com.velvonor.file.explorer.provider;

import com.velvonor.file.explorer.FileApp;

import network.Connection;
import paths.DocumentPaths;

/**
 * The network storage documents (authority RootInfo.AUTHORITY_NETWORK): a document id is the saved
 * connection's id, a colon and the path on that server ("3:/share/folder"). Only what the file
 * picker asks of it is here: the connection a document belongs to.
 */
public class NetworkStorageProvider {

    /** The saved connection of a network document; a new, empty one when none has that id. */
    public static Connection getConnection(String documentId) {
        int id;
        try {
            id = Integer.parseInt(DocumentPaths.getDocumentPath(documentId));
        } catch (NumberFormatException e) {
            id = 0;
        }
        return Connection.getConnection(FileApp.instance, id);
    }
}
