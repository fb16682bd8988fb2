/*
 * Stand-in for me.fzzyhmstrs.particle_core's configuration: the switches and numbers the engine
 * reads, per-type spawn chances and frustum blacklist, and the view distance published per frame.
 */
package me.fzzyhmstrs.particle_core;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.particles.ParticleType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PcConfig {
    public static final PcConfig INSTANCE = new PcConfig();
    private final Impl impl = new Impl();
    private final Logger logger = LoggerFactory.getLogger("particle_core");

    public Impl getImpl() {
        return this.impl;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public static final class Value<T> {
        private volatile T value;

        Value(T value) {
            this.value = value;
        }

        public T get() {
            return this.value;
        }

        public void validateAndSet(T value) {
            this.value = value;
        }
    }

    public static final class Impl {
        private final Value<Boolean> disableParticles = new Value<>(false);
        private final Value<Boolean> asynchronousTicking = new Value<>(false);
        private final Value<Integer> maxParticlesPerSheet = new Value<>(16384);
        private final Value<Integer> particleViewDistance = new Value<>(64);
        /** Chance from 0 to 1 that a particle of the type spawns; a type not listed always spawns. */
        public final Map<ParticleType, Float> spawnChances = new ConcurrentHashMap<>();
        public final Set<ParticleType> frustumBlacklist = ConcurrentHashMap.newKeySet();
        private final Random random = new Random();
        private volatile int frameViewDistance = 64;

        public Value<Boolean> getDisableParticles() {
            return this.disableParticles;
        }

        public Value<Boolean> getAsynchronousTicking() {
            return this.asynchronousTicking;
        }

        public Value<Integer> getMaxParticlesPerSheet() {
            return this.maxParticlesPerSheet;
        }

        public Value<Integer> getParticleViewDistance() {
            return this.particleViewDistance;
        }

        public boolean shouldSpawnParticle(ParticleType type) {
            Float chance = this.spawnChances.get(type);
            return chance == null || this.random.nextFloat() < chance;
        }

        public boolean shouldBlacklistParticle(ParticleType type) {
            return this.frustumBlacklist.contains(type);
        }

        public void setupParticleViewDistance() {
            this.frameViewDistance = this.particleViewDistance.get();
        }

        public int getFrameViewDistance() {
            return this.frameViewDistance;
        }
    }
}
