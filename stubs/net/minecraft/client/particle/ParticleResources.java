/* Stand-in for the host game's particle resources: the providers, by their type's registry id. */
package net.minecraft.client.particle;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleResources {
    private final Int2ObjectMap<ParticleProvider<?>> providers = new Int2ObjectOpenHashMap<>();

    public void register(ParticleType type, ParticleProvider<?> provider) {
        this.providers.put(BuiltInRegistries.PARTICLE_TYPE.getId(type), provider);
    }

    public Int2ObjectMap<ParticleProvider<?>> getProviders() {
        return this.providers;
    }
}
