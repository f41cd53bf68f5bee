/*
 * Supplies a value on demand, with a nested variant that also exposes a name.
 */
package util.bitflags;

public interface ValueSupplier<T> {

  T get();

  interface NamedValueSupplier<T> extends ValueSupplier<T> {

    String getName();
  }
}
