/* Stand-in for the host game's particle type; like a simple type, it is its own options. */
package net.minecraft.core.particles;

public class ParticleType implements ParticleOptions {
    @Override
    public ParticleType getType() {
        return this;
    }
}
