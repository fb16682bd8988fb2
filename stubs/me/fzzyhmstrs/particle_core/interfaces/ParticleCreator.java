/* Stand-in for me.fzzyhmstrs.particle_core's particle creator. */
package me.fzzyhmstrs.particle_core.interfaces;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;

public interface ParticleCreator {
    Particle particle_core_createSafe(ParticleOptions parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ);
}
