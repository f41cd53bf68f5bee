/*
 * Runs one device-to-device file transfer over a non-blocking socket, either sending item groups
 * to a peer or receiving them into a folder under a base directory. run drives a selector loop
 * that calls receive and send whenever the channel is readable or writable; each call moves one
 * framed packet forward and advances a state of 1 (header), 2 (next item), 3 (item data) or 4
 * (done). The sender sends a JSON header of root nodes first, then each item's attributes as JSON
 * and its bytes in chunks, and the receiver answers with a closing packet once every item is
 * written. Progress, completion and errors are copied into the shared TransferInfo under its lock
 * and pushed to state listeners, and a finished transfer is recorded in the transfer_history
 * table.
 */
package com.velvonor.file.explorer.transfer.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import kotlin.collections.CollectionsKt;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import database.Dao;
import database.Database;
import database.Entity;

import docs.DocumentUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.util.FileUtils;

/**
 * The selector is opened when the object is built and closed when run ends, so each instance
 * serves one run.
 */
public final class Transfer implements Runnable {

    /**
     * Shared by both sides for the header and item attributes, so the field names of
     * TransferHeader and TransferRootNode are the JSON keys a peer expects.
     */
    public static final Gson gson = new Gson();

    /**
     * Volatile because it is set from outside the run loop, which checks it after every select
     * returns.
     */
    public volatile boolean cancelled = false;   // true to cancel the transfer
    public final TransferInfo info;                // transfer info
    public final ArrayList<StateListener> stateListeners = new ArrayList<>();
    public final ArrayList<ItemListener> itemListeners = new ArrayList<>();

    /**
     * Also copied into info.id and stored as the transferId of every history row this transfer
     * writes.
     */
    public final String transferId = UUID.randomUUID().toString(); // a unique id
    /**
     * Selector.open can throw IOException, which is why both constructors declare it.
     */
    public final Selector selector = Selector.open();
    public final SocketChannel channel;
    /**
     * Protocol stage: 1 header expected, 2 next item attributes, 3 item data in progress, 4 all
     * items done.
     */
    public int state = 1;

    // remember time to avoid too frequent update
    public long lastProgressTime = 0;

    /**
     * Sent as the first packet with command 2; the receiver sums its root nodes to learn the
     * totals before any item arrives.
     */
    @Keep
    public static class TransferHeader {

        public String name;
        public List<TransferRootNode> rootNodes;
    }

    /**
     * One entry per top-level file or folder; rootName is also how saveHistory finds the received
     * entry on disk.
     */
    @Keep
    public static class TransferRootNode {

        public String rootName;     // name of the file/folder in transfer
        public long totalSize;      // the totalSize of such file or folder
        public int count;           // how many files in this file or folder
        public boolean isDirectory; // the node in the tree is a directory?
    }

    /**
     * Called with a fresh TransferInfo copy, so a listener may keep it without seeing later
     * changes.
     */
    public interface StateListener {
        void onStateChanged(TransferInfo info);
    }

    public interface ItemListener {
        void onItemFinished(Item item);
    }

    public TransferHeader header;    // transfer header

    // receiver only
    public String baseDir;     // base directory of destination
    /**
     * Recomputed by updateSavePath whenever the device name in info may have changed.
     */
    public String savePath;    // directory to save all files/dirs in transfer

    // sender only
    public Device peer;
    /**
     * Items are numbered across groups in list order; itemIndex indexes that combined sequence.
     */
    public List<ItemGroup> items;
    public String name;        // the receiver takes it from the header

    public int totalCount;     // total items(files) in this transfer
    public long totalSize;     // total size of all items(files) in this transfer
    public int itemIndex;      // all files before(less than) this index are pushed to socket stream

    // run time info about the item to read/write
    public Item currentItem;
    /**
     * Packet still being filled or drained across calls; null means the next call starts a new
     * packet.
     */
    public Packet readPacket, writePacket;
    /**
     * transferredBytes counts data bytes over the whole transfer and feeds progress,
     * remainingBytes counts what is left of the current item.
     */
    public long transferredBytes, remainingBytes;

    // skip existing files
    public boolean skipExisting;

    /**
     * Receiver side: the channel is already connected by the caller, and the totals stay zero
     * until the header packet arrives.
     */
    public Transfer(SocketChannel channel, String baseDir, String client) throws IOException {
        this.info = new TransferInfo(client, 1, 2);
        this.info.id = transferId;
        this.baseDir = baseDir;
        this.updateSavePath();
        this.skipExisting = false;
        this.channel = channel;
        this.channel.configureBlocking(false);
    }

    /**
     * Sender side: opens an unconnected channel that run connects to the peer; totals are summed
     * up front, e.g. groups of 3 files/600 bytes and 2 files/400 bytes give 5 items and 1000
     * bytes.
     */
    public Transfer(Device peer,
         String name, ArrayList<ItemGroup> items) throws IOException {

        this.info = new TransferInfo(peer.name, 2, 1);
        this.info.id = transferId;
        this.peer = peer;
        this.items = items;
        this.name = name;
        this.channel = SocketChannel.open();
        this.channel.configureBlocking(false);

        // calculate some basic information of the items
        int totalItems = 0;
        long totalSize = 0;
        for (ItemGroup item : items) {
            totalItems += item.size();
            totalSize += item.totalSize;
        }
        this.totalCount = totalItems;
        this.totalSize = totalSize;
        synchronized (this.info) {
            this.info.totalSize = totalSize;
            this.info.totalCount = totalItems;
            this.info.deviceName = peer.name;
        }
    }

    /**
     * Copies under the lock so the caller never sees a half-updated info.
     */
    public final TransferInfo snapshot() {
        synchronized (info) {
            return new TransferInfo(info);
        }
    }

    /**
     * Each listener gets its own copy; most callers invoke this while holding the info lock.
     */
    public final void notifyStateListeners() {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(new TransferInfo(this.info));
        }
    }

    /**
     * Advances the shared item counter; e.g. with totalCount 3 and itemIndex 2 the index becomes 3
     * and state becomes 4, otherwise it goes back to 2 for the next item.
     */
    public final void onItemFinished() {
        itemIndex++;
        synchronized (this.info) {
            this.info.finishedCount = this.itemIndex;
        }
        state = itemIndex == totalCount ? 4 : 2;
        for (ItemListener listener : itemListeners) {
            listener.onItemFinished(currentItem);
        }
    }

    // receive and handle the packet
    // @return true, continue and not finished
    //         false, finished or interrupted
    public final boolean receive() throws IOException {
        // A fresh Packet starts in header mode; its payload buffer is filled until it holds the 5
        // header bytes.
        if (readPacket == null) {
            readPacket = new Packet();
        }
        // the 5 header bytes hold the length and the command, the payload follows
        if (!readPacket.headerRead) {
            // A negative read count means the peer closed the socket, which is treated as a failed
            // transfer.
            if (channel.read(readPacket.payload) < 0) {
                throw new IOException("connection closed");
            }
            // Only once all 5 bytes are in is the buffer flipped and parsed; a partial header
            // falls through to the check below and returns true.
            if (readPacket.payload.position() == 5) {
                ((Buffer) readPacket.payload).flip();
                // The length field counts the command byte too, so a length of 1 yields an empty
                // payload and a length of 0 is rejected.
                int length = readPacket.payload.getInt() - 1;
                if (length < 0) {
                    throw new IOException("invalid packet length");
                }
                readPacket.cmd = readPacket.payload.get();
                readPacket.payload = ByteBuffer.allocate(length);
                readPacket.payload.order(ByteOrder.LITTLE_ENDIAN);
                readPacket.headerRead = true;
                // Reads at once into the new payload so short packets can complete in the same
                // call without another select round.
                if (channel.read(readPacket.payload) < 0) {
                    throw new IOException("connection closed");
                }
            }
        } else {
            if (channel.read(readPacket.payload) < 0) {
                throw new IOException("connection closed");
            }
        }
        // The payload is not yet full, so keep the partial packet and wait for more data.
        if (readPacket.payload.position() != readPacket.payload.capacity()) {
            return true;
        }

        // packet full

        if (readPacket.cmd == 1) {
            // an error happened remotely

            // read message
            String msg = new String(readPacket.payload.array(), StandardCharsets.UTF_8);
            // The cancel token sent by run is replaced by the localized text before it becomes the
            // error message.
            if ("CMD_ERR_CANCELLED".equals(msg)) {
                msg = FileApp.instance.getString(R.string.canceled);
            }
            throw new IOException(msg);
        } else if (info.direction == 1) {
            // receiver

            if (state == 1 && readPacket.cmd == 2) {
                // || the header of the transfer

                // read the header of the transfer from packet
                try {
                    // Parse failures are rethrown as IOException so run reports them like any
                    // other transfer error.
                    final String str = new String(readPacket.payload.array(), StandardCharsets.UTF_8);
                    header = gson.fromJson(str, TransferHeader.class);
                } catch (final JsonSyntaxException | NumberFormatException t) {
                    throw new IOException(t.getMessage());
                }
                // generate some basic information of the items
                int totalItems = 0;
                long totalSize = 0;
                // The totals come only from the header; a header declaring zero items moves
                // straight to state 4.
                for (TransferRootNode node : header.rootNodes) {
                    totalItems += node.count;
                    totalSize += node.totalSize;
                }
                this.totalCount = totalItems;
                this.totalSize = totalSize;
                this.state = itemIndex == totalItems ? 4 : 2;

                // update status
                this.name = header.name;
                // updateSavePath runs after deviceName is set, so received files land under "From
                // " plus the header's name.
                synchronized (this.info) {
                    this.info.totalCount = this.totalCount;
                    this.info.finishedCount = itemIndex;
                    this.info.deviceName = header.name;
                    this.info.totalSize = this.totalSize;
                    this.updateSavePath();
                    notifyStateListeners();
                }
            } else if (state == 2 && readPacket.cmd == 2) {
                // || a new file item

                final Item.Mode mode = Item.Mode.Write;
                final Type type = new AttrMapType().type;
                final Map<String, ?> attr;
                // read the attributes of this item from packet
                try {
                    attr = gson.fromJson(
                            new String(readPacket.payload.array(), StandardCharsets.UTF_8),
                            type);
                } catch (final JsonSyntaxException t) {
                    throw new IOException(t.getMessage());
                }
                // create an Item using obtained attributes

                String itemType = (String) attr.get("type");
                if (itemType == null) itemType = "file";

                switch (itemType) {
                    case "url":
                        currentItem = new UrlItem(attr);
                        break;
                    case "file":
                        // got a final new item(file) to be transferred,
                        // prepare for receiving state
                        String name = Objects.requireNonNull(attr.get("name")).toString();
                        // FileItem may store the entry under a different name than requested; for
                        // a top-level entry (no slash in the name) the matching root node is
                        // renamed so saveHistory later finds the file actually written.
                        currentItem = new FileItem(savePath, attr, skipExisting);
                        String actualName = currentItem.get("name", "", String.class);
                        if (!TextUtils.equals(name, actualName) && !name.contains("/")) {
                            for (TransferRootNode node : header.rootNodes) {
                                if (TextUtils.equals(name, node.rootName)) {
                                    node.rootName = actualName;
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        throw new IOException("unrecognized item type");
                }

                // use the item object as state
                final long len = currentItem.getLong("size", true);
                if (len != 0) {
                    state = 3;
                    currentItem.open(mode);
                    remainingBytes = len;
                } else {
                    // zero length, receive stage is finished
                    currentItem.open(mode);
                    currentItem.close();
                    onItemFinished();
                }
            } else if (state == 3 && readPacket.cmd == 3) {
                // || ready to receive data of current item

                // receive one payload and write to file
                currentItem.write(readPacket.payload.array());
                // Each data packet counts its full payload size, so remainingBytes can go below
                // zero if the peer sends more than the announced size, and that still ends the
                // item.
                transferredBytes += readPacket.payload.capacity();
                remainingBytes -= readPacket.payload.capacity();

                updateProgress();
                if (remainingBytes <= 0) {
                    currentItem.close();
                    onItemFinished();
                }
            } else {
                throw new IOException("unexpected packet");
            }
        } else {
            // sender

            if (state == 4 && readPacket.cmd == 0) {
                return false;
            }

            throw new IOException("unexpected packet");
        }

        // Drop the consumed packet so the next call allocates a new one.
        readPacket = null;

        // Returns false after the packet that completes the last item, which makes run switch the
        // receiver to writing its closing packet.
        return state != 4;
    }

    /**
     * Builds one history row per received root entry still on disk, or per sent item group, writes
     * them in one database transaction, then marks info finished.
     */
    public final void saveHistory() {
        List<TransferHistory> list = new ArrayList<>();
        long time = System.currentTimeMillis();
        if (info.direction == 1) {
            // received
            if (header != null) {
                String baseDir = savePath;
                File folder = new File(baseDir);
                for (TransferRootNode node : header.rootNodes) {
                    String fileName = node.rootName;
                    File file = new File(folder, fileName);
                    // Root entries missing from disk, or without a provider uri, are left out of
                    // the history; per-row failures are ignored so one bad entry does not block
                    // the rest.
                    if (!file.exists()) {
                        continue;
                    }
                    try {
                        Uri uri = ExternalStorageProvider.getUriForPath(file.getPath());
                        if (uri == null) continue;
                        String uuid = transferId;
                        String deviceName = name;
                        String loc = uri.toString();
                        long size = node.totalSize;
                        String mimeType = DocumentUtils.getMimeType(FileApp.instance, uri);
                        list.add(new TransferHistory(
                                null,
                                uuid,
                                deviceName,
                                loc,
                                time,
                                size,
                                2,
                                mimeType,
                                false
                        ));
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } else {
            // sent
            String deviceName = peer.name;
            // The sender records the group's source uri and total size rather than each file.
            for (ItemGroup item : items) {
                try {
                    String uuid = transferId;
                    String loc = item.uri.toString();
                    long size = item.totalSize;
                    String mimeType = DocumentUtils.getMimeType(FileApp.instance, item.uri);
                    list.add(new TransferHistory(
                            null,
                            uuid,
                            deviceName,
                            loc,
                            time,
                            size,
                            1,
                            mimeType,
                            false
                    ));
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        Database db = Database.INSTANCE;
        if (!list.isEmpty()) {
            Entity first = (Entity) CollectionsKt.first(list);
            // find the dao of the entity type
            Iterator iterator = Database.daos.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
                ((Dao) found).getEntityClass();
            } while (!Intrinsics.areEqual(TransferHistory.class, first.getClass()));
            // A null dao skips the database write but still marks the transfer finished below.
            Dao dao = (Dao) found;
            if (dao != null) {
                try {
                    db.open();
                    SQLiteDatabase database = Database.database;
                    if (database != null) {
                        // All rows go in one transaction: the statement is compiled once and
                        // rebound per entity, and endTransaction without setTransactionSuccessful
                        // rolls back every row if any insert throws.
                        database.beginTransaction();
                        try {
                            dao.getInsertSql();
                            SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO transfer_history( transferId, deviceName, rootUri, time, size, direction, mimeType, fileDeleted) VALUES(?,?,?,?,?,?,?,?)");
                            for (Entity entity : list) {
                                statement.clearBindings();
                                dao.bind(entity, statement);
                                statement.executeInsert();
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                } catch (Exception e) {
                    Log.e("DataBase", "insertOrReplace: error " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The database is closed even when an insert fails.
                    db.close();
                }
            }
        }

        // Setting state 4 here notifies listeners again after the history rows are stored.
        synchronized (this.info) {
            this.info.state = 4;
            notifyStateListeners();
        }
    }

    // @return true, continue and not finished
    //         false, finished or interrupted
    public final boolean send() throws IOException {
        // prepare for next packet
        if (writePacket == null) {

            // A receiver only ever sends the closing command 0 once all items are received.
            if (this.info.direction == 1) {
                // used to send cancel message
                writePacket = new Packet(0, null);
            } else if (state == 1) {  // HEADER
                // || header of the transfer should be sent firstly

                TransferHeader header = new TransferHeader();
                header.name = name;
                ArrayList<TransferRootNode> list = new ArrayList<>();
                for (ItemGroup item : items) {
                    TransferRootNode node = new TransferRootNode();
                    node.rootName = DocumentUtils.getName(FileApp.instance, item.uri);
                    node.count = item.size();
                    node.totalSize = item.totalSize;
                    node.isDirectory = item.isDirectory;
                    list.add(node);
                }
                header.rootNodes = list;

                // After the header, a transfer with zero items goes straight to state 4.
                writePacket = new Packet(2, gson.toJson(header).getBytes(StandardCharsets.UTF_8));
                state = itemIndex == totalCount ? 4 : 2;
            } else if (state == 2) {  // ITEM
                // || to send a new file item

                int index = itemIndex;
                ItemGroup list = null;
                for (ItemGroup item : items) {
                    if (index < 0 || index >= item.size()) {
                        index -= item.size();
                    } else {
                        list = item;
                        break;
                    }
                }

                // No group holds the index, so the transfer is marked done without sending
                // anything.
                if (list == null) {
                    state = 4;
                    writePacket = null;
                    currentItem = null;
                    remainingBytes = 0;
                    return true;
                }

                // use the item object as state
                currentItem = list.get(index);

                writePacket = new Packet(2, gson.toJson(currentItem.getAttributes()).getBytes(StandardCharsets.UTF_8));

                final long len = currentItem.getLong("size", true);
                if (len != 0) {
                    state = 3;
                    currentItem.open(Item.Mode.Read);
                    remainingBytes = len;
                } else {
                    // Zero-size items send only their attributes and advance the index at once.
                    state = ++itemIndex == totalCount ? 4 : 2;
                }
            } else if (state == 3) {  // SENDING
                // || ready to send data of current item

                byte[] buffer = new byte[64 * 1024];
                int len = currentItem.read(buffer);

                writePacket = new Packet(buffer, 3, len);

                transferredBytes += len;
                remainingBytes -= len;

                updateProgress();
                // The item is closed and counted once its announced size has been read.
                if (remainingBytes <= 0) {
                    currentItem.close();
                    state = ++itemIndex == totalCount ? 4 : 2;
                }
            } else {
                // should never run here
                throw new IOException("unreachable code");
            }
        }

        // send a chunk of data
        if (writePacket != null) {
            // A non-blocking write may send only part of the packet; the rest goes out on the next
            // writable event.
            channel.write(writePacket.payload);
            if (writePacket.payload.position() == writePacket.payload.capacity()) {
                writePacket = null;  // the packet is sent completely
                // Returns false when the last packet has been fully written, which makes run
                // switch the sender to waiting for the closing packet.
                return state != 4;
            }
        }

        return true;
    }

    /**
     * E.g. a base dir of "/storage/Transfer" and device "Tablet" gives "/storage/Transfer/From
     * Tablet".
     */
    public final void updateSavePath() {
        String name = "From " + info.deviceName;
        this.savePath = FileUtils.join(baseDir, name);
    }

    /**
     * E.g. 150 of 600 bytes gives 0.25 and 25 percent; a zero total gives 0 percent instead of
     * dividing by zero.
     */
    public final void updateProgress() {
        double d;
        // progress as a fraction of the total size
        if (totalSize != 0) {
            d = (double) transferredBytes / (double) totalSize;
        } else d = 0;
        int percent = (int) (d * 100);
        // Calls within 200 ms of the last update return without notifying, even if the percent
        // changed.
        if (System.currentTimeMillis() - lastProgressTime < 200) {
            return;
        }
        lastProgressTime = System.currentTimeMillis();
        // Listeners are notified only when the whole percent changes.
        if (percent != info.progress) {
            // update progress bar
            synchronized (info) {
                this.info.progress = percent;
                this.info.transferredBytes = this.transferredBytes;
                notifyStateListeners();
            }
        }
    }

    /**
     * Runs the whole transfer on the calling thread and always ends with info in state 4 (done) or
     * 3 (error with message).
     */
    @Override
    public final void run() {
        Throwable t;
        try {
            // register channel selector
            SelectionKey key = channel.register(selector, info.direction == 1 ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT);

            // connect
            if (info.direction == 2) {
                channel.connect(new InetSocketAddress(peer.host, peer.port));
            }

            while (true) {
                selector.select();

                // A cancelling sender tries to send the cancel token so the receiver reports it;
                // either side then leaves the loop and fails with the canceled message.
                if (cancelled) {
                    if (info.direction == 2 && key.isWritable()) {
                        writePacket = new Packet(1, "CMD_ERR_CANCELLED".getBytes(StandardCharsets.UTF_8));
                        send();
                    }
                    break;
                }

                // After connecting, the sender listens for both directions and info moves to state
                // 2.
                if (key.isConnectable()) {
                    channel.finishConnect();
                    key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                    synchronized (this.info) {
                        this.info.state = 2;
                        notifyStateListeners();
                    }
                }
                // A receiver that has got every item switches to writing its closing packet; a
                // sender that gets that packet is done.
                if (key.isReadable() && !receive()) {
                    if (info.direction == 1) {
                        // receive finished
                        key.interestOps(SelectionKey.OP_WRITE);
                    } else {
                        break;
                    }
                }
                // A receiver whose closing packet is fully written is done; a sender with nothing
                // left to send waits only for the reply.
                if (key.isWritable() && !send()) {
                    if (info.direction == 1) {
                        // no data to send
                        break;
                    } else {
                        key.interestOps(SelectionKey.OP_READ);
                    }
                }
            }
            channel.close();

            // Thrown inside the try so cancellation takes the same error path as a failure.
            if (cancelled) {
                throw new IOException(FileApp.instance.getString(R.string.canceled));
            }
            synchronized (this.info) {
                this.info.state = 4;
                notifyStateListeners();
            }
            // History is written only on success; the return skips the error block, while finally
            // still closes the channel and selector.
            saveHistory();
            return;
        } catch (IOException e) {
            t = e;
        } catch (OutOfMemoryError e) {
            t = e;
        } finally {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
            try {
                selector.close();
            } catch (IOException ignored) {
            }
        }
        // Any IOException or OutOfMemoryError ends here with state 3 and its message as the error.
        synchronized (this.info) {
            this.info.state = 3;
            this.info.error = t.getMessage();
            notifyStateListeners();
        }
    }
}
