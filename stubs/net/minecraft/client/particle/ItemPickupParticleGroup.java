/* Stand-in for the host game's item-pickup particle group. */
package net.minecraft.client.particle;

public class ItemPickupParticleGroup extends ParticleGroup<Particle> {
    public ItemPickupParticleGroup(ParticleEngine engine) {
        super(engine, ParticleRenderType.ITEM_PICKUP);
    }
}
