/*
 * Base key identified by a long id. Equality requires the same concrete subclass and the same id,
 * and the hash folds the 64-bit id into an int.
 */
package cache.keys;

public abstract class IdKey {
    public long id;

    public IdKey(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdKey idKey = (IdKey) o;

        return id == idKey.id;
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves. For example, id (1L<<32)|1 gives 1L<<32, whose int cast is
        // 0.
        return (int) (id ^ (id >>> 32));
    }
}
