/*
 * A unit that adds amounts to a Temporal and reports its Duration.
 */
package j$.time.temporal;

import java.time.Duration;
import java.time.temporal.Temporal;

public interface TemporalUnit {
   Temporal addTo(Temporal temporal, long amount);

   Duration getDuration();
}
