/* Stand-in for the host game's registry: numeric ids and keys in registration order, and tags. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final List<T> byId = new CopyOnWriteArrayList<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Map<TagKey, Set<T>> tags = new HashMap<>();

    /**
     * A repeated key or value is accepted here and takes another id, unlike the game's registry,
     * which throws on either.
     */
    public synchronized <V extends T> V register(Identifier key, V value) {
        this.byId.add(value);
        this.keys.put(value, key);
        return value;
    }

    /** -1 for a value that was never registered. */
    public int getId(T value) {
        return this.byId.indexOf(value);
    }

    public synchronized Identifier getKey(T value) {
        return this.keys.get(value);
    }

    public synchronized void bindTag(TagKey tag, Set<T> values) {
        this.tags.put(tag, Set.copyOf(values));
    }

    public Holder<T> wrapAsHolder(T value) {
        return tag -> {
            synchronized (this) {
                return this.tags.getOrDefault(tag, Set.of()).contains(value);
            }
        };
    }
}
