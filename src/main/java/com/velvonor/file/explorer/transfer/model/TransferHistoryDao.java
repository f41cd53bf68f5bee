package com.velvonor.file.explorer.transfer.model;

import android.database.sqlite.SQLiteStatement;

import database.Dao;
import database.Entity;

/** The transfer_history table. */
public class TransferHistoryDao implements Dao {

    @Override
    public Class<?> getEntityClass() {
        return TransferHistory.class;
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS transfer_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " transferId TEXT, deviceName TEXT, rootUri TEXT, time INTEGER, size INTEGER,"
                + " direction INTEGER, mimeType TEXT, fileDeleted INTEGER)";
    }

    @Override
    public String getInsertSql() {
        return "INSERT OR REPLACE INTO transfer_history( transferId, deviceName, rootUri, time, size,"
                + " direction, mimeType, fileDeleted) VALUES(?,?,?,?,?,?,?,?)";
    }

    /** Binds the insert's parameters in the column order above. */
    @Override
    public void bind(Entity entity, SQLiteStatement statement) {
        TransferHistory history = (TransferHistory) entity;
        bindString(statement, 1, history.transferId);
        bindString(statement, 2, history.deviceName);
        bindString(statement, 3, history.rootUri);
        statement.bindLong(4, history.time);
        statement.bindLong(5, history.size);
        statement.bindLong(6, history.direction);
        bindString(statement, 7, history.mimeType);
        statement.bindLong(8, history.fileDeleted ? 1 : 0);
    }

    private static void bindString(SQLiteStatement statement, int index, String value) {
        if (value == null) statement.bindNull(index);
        else statement.bindString(index, value);
    }
}
