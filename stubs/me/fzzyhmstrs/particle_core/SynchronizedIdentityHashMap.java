/* Stand-in for me.fzzyhmstrs.particle_core's identity map whose operations lock on the map. */
package me.fzzyhmstrs.particle_core;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class SynchronizedIdentityHashMap<K, V> extends IdentityHashMap<K, V> {
    public SynchronizedIdentityHashMap(Map<? extends K, ? extends V> map) {
        super(map);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        return super.computeIfAbsent(key, mappingFunction);
    }

    @Override
    public synchronized void forEach(BiConsumer<? super K, ? super V> action) {
        super.forEach(action);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
