package util.bitflags;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Enum whose elements each carry a long value, used as bit flags.
 */
public interface BitValued<E extends Enum<E>> {
  long getValue();

  class BitFlags {
    /**
     * If passed set is not null it is returned, else an empty enum set for the passed class.
     */
    public static <E extends Enum<E>> Set<E> orEmptySet(Set<E> set, Class<E> clazz) {
      return set == null ? EnumSet.noneOf(clazz) : set;
    }

    /**
     * Determines if the flags contain the given flag.
     */
    public static <E extends BitValued<?>> boolean hasFlag(long flags, E flag) {
      // Tests != 0 rather than > 0: a flag of 1L << 63 gives Long.MIN_VALUE and counts as set. A
      // multi-bit flag counts as set if any of its bits is.
      return (flags & flag.getValue()) != 0;
    }

    /**
     * Converts and returns the given bit flags as an {@link EnumSet}.
     */
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(long flags, Class<E> clazz) {
      // The generic bound only demands an enum, so the BitValued cast below relies on this runtime
      // check.
      if (BitValued.class.isAssignableFrom(clazz)) {
        EnumSet<E> set = EnumSet.noneOf(clazz);
        for (E value : clazz.getEnumConstants()) {
          if (hasFlag(flags, (BitValued) value)) {
            set.add(value);
          }
        }
        return set;
      }
      throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
    }

    /**
     * Builds a bit mask for the given flags.
     */
    public static <E extends Enum<E>> long toMask(Collection<E> flags) {
      // An empty collection gives 0. Values are ORed, so overlaps merge: 0b01 and 0b11 give 0b11.
      long mask = 0;
      for (E flag : flags) {
        if (flag instanceof BitValued<?>) {
          mask |= ((BitValued) flag).getValue();
        } else {
          throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
        }
      }
      return mask;
    }

    /**
     * Attempts to find the type with the specified value.
     * If no matching type can be found, returns a fallback value
     */
    public static <E extends BitValued<?>> E findByValue(long value, Class<E> clazz, E fallback) {
      // Constants are scanned in declaration order, so when two share a value the earlier one
      // wins.
      for (E e : clazz.getEnumConstants()) {
        if (e.getValue() == value) {
          return e;
        }
      }
      return fallback;
    }
  }
}
