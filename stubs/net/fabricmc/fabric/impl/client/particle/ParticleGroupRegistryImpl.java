/* Stand-in for the mod loader API's registry of particle group factories by render type. */
package net.fabricmc.fabric.impl.client.particle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import org.jspecify.annotations.Nullable;

public final class ParticleGroupRegistryImpl {
    public static final ParticleGroupRegistryImpl INSTANCE = new ParticleGroupRegistryImpl();
    private final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> factories = new ConcurrentHashMap<>();

    public void register(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) {
        this.factories.put(type, factory);
    }

    public @Nullable Function<ParticleEngine, ParticleGroup<?>> getFactory(ParticleRenderType type) {
        return this.factories.get(type);
    }
}
