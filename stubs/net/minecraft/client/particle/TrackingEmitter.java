/*
 * Stand-in for the host game's tracking emitter: each tick it emits its options at the entity's
 * position through the level, and it dies at its lifetime (3 ticks unless given).
 */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class TrackingEmitter extends Particle {
    private final Entity entity;
    private final ParticleOptions particleType;

    public TrackingEmitter(ClientLevel level, Entity entity, ParticleOptions particleType) {
        this(level, entity, particleType, 3);
    }

    public TrackingEmitter(ClientLevel level, Entity entity, ParticleOptions particleType, int lifeTime) {
        super(level, entity.position().x, entity.position().y, entity.position().z, 0.0, 0.0, 0.0);
        this.entity = entity;
        this.particleType = particleType;
        this.lifetime = lifeTime;
    }

    @Override
    public void tick() {
        this.level.addParticle(this.particleType, this.entity.position().x, this.entity.position().y, this.entity.position().z, 0.0, 0.0, 0.0);
        if (++this.age >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }
}
