/*
 * Converts java.sql.Timestamp values by delegating to the adapter that gson.d returns for
 * java.util.Date, so timestamps are read and written in whatever form that adapter uses.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import ta.h_2;
import ta.x_2;
import ta.y;

public class SqlTimestampAdapter extends x_2<Timestamp> {
  public static final y FACTORY = new y() {
    @SuppressWarnings("unchecked")
    @Override public <T> x_2<T> a(h_2 gson, ab.a_2<T> type) {
      if(type.a == Timestamp.class) {
        x_2<Date> dateAdapter = (x_2<Date>) gson.d(new ab.a_2<>(Date.class));
        return (x_2<T>) new SqlTimestampAdapter(dateAdapter);
      }
      return null;
    }
  };

  public final x_2<Date> dateAdapter;

  public SqlTimestampAdapter(x_2<Date> dateAdapter) {
    this.dateAdapter = dateAdapter;
  }

  @Override public Timestamp a(bb.a_2 in) throws IOException {
    Date date = dateAdapter.a(in);
    // A null from the delegate stays null; otherwise only the epoch milliseconds are carried over
    // into the new Timestamp.
    return date != null ? new Timestamp(date.getTime()) : null;
  }

  @Override public void b(bb.b_2 out, Timestamp value) throws IOException {
    // A Timestamp is a java.util.Date, so it is passed to the delegate unchanged.
    dateAdapter.b(out, value);
  }
}
