/*
 * Stand-in for ML Kit's LazyInstanceMap: creates one instance per key on first use and then
 * hands out the same instance.
 */
package com.google.mlkit.common.sdkinternal;

import java.util.HashMap;
import java.util.Map;

public abstract class LazyInstanceMap<K, V> {
    private final Map<K, V> instances = new HashMap<>();

    protected abstract V create(K key);

    public synchronized V get(K key) {
        V value = instances.get(key);
        if (value == null) {
            value = create(key);
            instances.put(key, value);
        }
        return value;
    }
}
