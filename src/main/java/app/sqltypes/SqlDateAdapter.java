/*
 * Converts java.sql.Date values to and from text in the "MMM d, yyyy" pattern; FACTORY returns a
 * fresh adapter only when the requested type is exactly java.sql.Date, and null for any other
 * type.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import ta.h_2;
import ta.t_2;
import ta.x_2;
import ta.y;

public final class SqlDateAdapter extends x_2<Date> {
  public static final y FACTORY = new y() {
    @Override public <T> x_2<T> a(h_2 gson, ab.a_2<T> type) {
      return type.a == Date.class ? (x_2<T>) new SqlDateAdapter() : null;
    }
  };

  public final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  @Override
  public Date a(bb.a_2 in) throws IOException {
    // Reading and writing both lock the instance because the SimpleDateFormat in format keeps
    // mutable state between calls.
    synchronized (this) {
      if (in.H0() == 9) {
        in.x0();
        return null;
      }
      try {
        java.util.Date parsed = format.parse(in.F0());
        // The pattern has no time fields, so the value holds midnight in the default time zone of
        // the parsed day.
        return new Date(parsed.getTime());
      } catch (ParseException e) {
        throw new t_2(e);
      }
    }
  }

  @Override
  public void b(bb.b_2 out, Date value) throws IOException {
    synchronized (this) {
      out.r0(value == null ? null : format.format(value));
    }
  }
}
