package j$.time.temporal;

import j$.time.Duration;

public interface TemporalUnit {
   /**
    * Returns temporal moved by amount of this unit. The amount may be negative.
    */
   Temporal addTo(Temporal temporal, long amount);

   Duration getDuration();
}
