/*
 * Key built from a name and an integer type, equal only when both parts match, with a hash that
 * combines both parts so equal keys hash alike.
 */
package cache.keys;

public class CacheKey {
    public String name;
    public int type;

    public CacheKey(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CacheKey.class != o.getClass()) return false;

        CacheKey cacheKey = (CacheKey) o;

        if (type != cacheKey.type) return false;
        // name must be non-null, or equals and hashCode throw NullPointerException.
        return name.equals(cacheKey.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type;
        return result;
    }
}
