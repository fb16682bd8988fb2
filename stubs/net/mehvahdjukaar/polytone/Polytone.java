/* Stand-in for net.mehvahdjukaar.polytone: the particle modifiers, one per particle type. */
package net.mehvahdjukaar.polytone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class Polytone {
    public static final ParticleModifiers PARTICLE_MODIFIERS = new ParticleModifiers();

    private Polytone() {
    }

    public static final class ParticleModifiers {
        public final Map<ParticleType, BiConsumer<ClientLevel, Particle>> modifiers = new ConcurrentHashMap<>();

        public void maybeModify(ParticleOptions options, ClientLevel level, Particle particle) {
            BiConsumer<ClientLevel, Particle> modifier = this.modifiers.get(options.getType());
            if (modifier != null) {
                modifier.accept(level, particle);
            }
        }
    }
}
