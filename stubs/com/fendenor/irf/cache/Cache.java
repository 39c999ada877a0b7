// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named in-memory maps, one set for the JVM, with no expiry.
 */
public class Cache {
    private static final Cache INSTANCE = new Cache();
    private final Map<String, Map<String, Object>> caches = new ConcurrentHashMap<>();

    public static Cache getInstance() {
        return INSTANCE;
    }

    public Object get(String cacheName, String key) {
        Map<String, Object> cache = caches.get(cacheName);
        return cache == null ? null : cache.get(key);
    }

    public void put(String cacheName, String key, Object value) {
        caches.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<>()).put(key, value);
    }
}
