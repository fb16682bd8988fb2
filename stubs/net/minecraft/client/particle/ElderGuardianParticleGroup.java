/* Stand-in for the host game's elder-guardian particle group. */
package net.minecraft.client.particle;

public class ElderGuardianParticleGroup extends ParticleGroup<Particle> {
    public ElderGuardianParticleGroup(ParticleEngine engine) {
        super(engine, ParticleRenderType.ELDER_GUARDIANS);
    }
}
