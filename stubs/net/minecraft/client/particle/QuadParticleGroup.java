/* Stand-in for the host game's default group, used for any render type without a group of its own. */
package net.minecraft.client.particle;

public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {
    public QuadParticleGroup(ParticleEngine engine, ParticleRenderType renderType) {
        super(engine, renderType);
    }
}
