/* Stand-in for the host game's particle limit: a cap shared by the particles that carry it. */
package net.minecraft.core.particles;

public record ParticleLimit(int limit) {
}
