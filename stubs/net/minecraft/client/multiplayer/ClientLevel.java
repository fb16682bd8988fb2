/*
 * Stand-in for the host game's client level: it hands the particles it is asked to add to the
 * engine the host gives it, keeps water colours by block, and holds the gg.essential particle
 * system.
 */
package net.minecraft.client.multiplayer;

import gg.essential.mixins.ext.client.ParticleSystemHolder;
import gg.essential.model.ParticleSystem;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;

public class ClientLevel implements ParticleSystemHolder {
    public static final int DEFAULT_WATER_COLOR = 0x3F76E4;
    private final Map<BlockPos, Integer> waterColors = new ConcurrentHashMap<>();
    private final ParticleSystem particleSystem = new ParticleSystem();
    private ParticleEngine particleEngine;

    public void setParticleEngine(ParticleEngine particleEngine) {
        this.particleEngine = particleEngine;
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xa, double ya, double za) {
        this.particleEngine.createParticle(options, x, y, z, xa, ya, za);
    }

    public void setWaterColor(BlockPos pos, int color) {
        this.waterColors.put(pos, color);
    }

    public int getWaterColor(BlockPos pos) {
        return this.waterColors.getOrDefault(pos, DEFAULT_WATER_COLOR);
    }

    @Override
    public ParticleSystem getParticleSystem() {
        return this.particleSystem;
    }
}
