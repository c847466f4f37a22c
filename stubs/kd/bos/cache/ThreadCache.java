// Stand-in for the host's ThreadCache: one cache per thread for the request scope; the host's
// part ends a scope with clear().
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, CacheLoader<T> loader) {
        return (T) CACHE.get().computeIfAbsent(key, k -> loader.load());
    }

    public static void clear() {
        CACHE.get().clear();
    }
}
