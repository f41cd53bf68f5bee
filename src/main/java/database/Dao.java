package database;

import android.database.sqlite.SQLiteStatement;

/** The table of one entity type: how to create it and how to bind a row to its insert. */
public interface Dao {
    Class<?> getEntityClass();

    String getCreateSql();

    String getInsertSql();

    void bind(Entity entity, SQLiteStatement statement);
}
