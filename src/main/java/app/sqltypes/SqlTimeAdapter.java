/*
 * Converts java.sql.Time values to and from 12-hour clock text with an AM/PM marker; FACTORY
 * returns a new adapter only for the exact Time class. Both directions hold the instance lock
 * around the shared SimpleDateFormat.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ta.h_2;
import ta.t_2;
import ta.x_2;
import ta.y;

/**
 * Adapts {@link Time} values using the "hh:mm:ss a" format.
 */
public final class SqlTimeAdapter extends x_2<Time> {
  public static final y FACTORY = new y() {
    @Override public <T> x_2<T> a(h_2 gson, ab.a_2<T> type) {
      return type.a == Time.class ? (x_2<T>) new SqlTimeAdapter() : null;
    }
  };

  public final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  @Override
  public Time a(bb.a_2 in) throws IOException {
    synchronized (this) {
      if (in.H0() == 9) {
        in.x0();
        return null;
      }
      try {
        Date parsed = format.parse(in.F0());
        // With no date fields in the pattern, parsing yields 1 January 1970 in the default time
        // zone, so "02:30:00 PM" becomes 14:30 on that day and getTime() carries only that offset.
        return new Time(parsed.getTime());
      } catch (ParseException e) {
        throw new t_2(e);
      }
    }
  }

  @Override
  public void b(bb.b_2 out, Time value) throws IOException {
    synchronized (this) {
      out.r0(value == null ? null : format.format(value));
    }
  }
}
