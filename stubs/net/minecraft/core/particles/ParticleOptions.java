/* Stand-in for the host game's particle options: what a spawn request asks for. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType getType();
}
