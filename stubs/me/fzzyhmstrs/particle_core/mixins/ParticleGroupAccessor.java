/* Stand-in for me.fzzyhmstrs.particle_core's invoker of a group's per-particle tick. */
package me.fzzyhmstrs.particle_core.mixins;

import net.minecraft.client.particle.Particle;

public interface ParticleGroupAccessor {
    void callTickParticle(Particle particle);
}
