// Stand-in for the host's CacheLoader: makes a value missing from a cache.
package kd.bos.cache;

public interface CacheLoader<T> {
    T load();
}
