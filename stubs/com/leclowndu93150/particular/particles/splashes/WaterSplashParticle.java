/* Stand-in for com.leclowndu93150.particular's water splash: a particle of its own render type, and that type's group. */
package com.leclowndu93150.particular.particles.splashes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.QuadParticleGroup;
import net.minecraft.client.particle.SingleQuadParticle;

public class WaterSplashParticle extends SingleQuadParticle {
    public static final ParticleRenderType WATER_SPLASH_TYPE = new ParticleRenderType("WATER_SPLASH");

    public WaterSplashParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
    }

    @Override
    public ParticleRenderType getGroup() {
        return WATER_SPLASH_TYPE;
    }

    public static class WaterSplashParticleGroup extends QuadParticleGroup {
        public WaterSplashParticleGroup(ParticleEngine engine) {
            super(engine, WATER_SPLASH_TYPE);
        }
    }
}
