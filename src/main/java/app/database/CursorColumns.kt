package app.database

import android.database.Cursor

/** The row's value of a column, read by the given getter; null when the column is missing or null. */
fun <T> Cursor.getColumnValue(column: String, getter: Cursor.() -> (Int) -> T): T? {
  val index = getColumnIndex(column)
  if (index < 0 || isNull(index)) return null
  return getter()(index)
}
