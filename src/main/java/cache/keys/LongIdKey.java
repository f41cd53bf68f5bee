/*
 * Concrete IdKey; the second constructor argument is not stored, so only id counts.
 */
package cache.keys;

public class LongIdKey extends IdKey {

    public LongIdKey(long id) {
        super(id);
    }

    public LongIdKey(long id, long extra) {
        super(id);
    }
}
