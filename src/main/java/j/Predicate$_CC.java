/*
 * Static helpers combine a receiver Predicate with another one or negate it, rejecting a null
 * second operand before building the result.
 */
package j$.util.function;

import j$.util.Objects;
import j$.util.p_2;

import java.util.function.Predicate;

public final class Predicate$_CC {
   public static Predicate $default$and(Predicate _this, Predicate predicate) {
      Objects.requireNonNull(predicate);
      return new i_2(_this, predicate, 0);
   }

   public static Predicate $default$negate(Predicate _this) {
      return new p_2(1, _this);
   }

   public static Predicate $default$or(Predicate _this, Predicate predicate) {
      Objects.requireNonNull(predicate);
      // Uses the same i_2 constructor as and; only the trailing 1, versus 0 there, tells the two
      // apart.
      return new i_2(_this, predicate, 1);
   }
}
