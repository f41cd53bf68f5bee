package database;

/** A row of one of the app's tables; its Dao knows the table. */
public interface Entity {
}
