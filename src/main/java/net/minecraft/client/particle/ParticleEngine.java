/*
 * Runs the client's particles: createParticle passes each request through filter hooks that can
 * veto it, builds the particle with the provider registered for its type, adjusts it, and queues
 * it in particlesToAdd within its ParticleLimit count. tick() resets the light cache, ticks every
 * render-type group (on worker threads when PcConfig enables asynchronous ticking), ticks and
 * prunes tracking emitters, then drains the queue into groups that createParticleGroup builds on
 * first use. extract() copies the groups listed in RENDER_ORDER into the frame's render state,
 * then appends the Essential particle system. The group map, pending queue and limit counts are
 * shared by these paths, and clearParticles or setLevel resets all of them.
 */
package net.minecraft.client.particle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.leclowndu93150.particular.particles.splashes.WaterSplashParticle;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperationRuntime;

import einstein.subtle_effects.data.BCWPPackManager;
import einstein.subtle_effects.init.ModConfigs;
import einstein.subtle_effects.util.ParticleAccessor;
import einstein.subtle_effects.util.Util;

import gg.essential.config.EssentialConfig;
import gg.essential.lib.kotgl.matrix.matrices.Matrices;
import gg.essential.lib.kotgl.matrix.vectors.Vectors;
import gg.essential.mixins.ext.client.ParticleSystemHolder;
import gg.essential.model.ParticleSystem;
import gg.essential.model.backend.minecraft.MinecraftRenderBackend;
import gg.essential.model.util.Quaternion;
import gg.essential.model.util.UMatrixStack;
import gg.essential.util.HelpersKt;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod;
import me.fzzyhmstrs.particle_core.PcConfig;
import me.fzzyhmstrs.particle_core.SynchronizedIdentityHashMap;
import me.fzzyhmstrs.particle_core.interfaces.CachedLightProvider;
import me.fzzyhmstrs.particle_core.interfaces.FrustumBlacklisted;
import me.fzzyhmstrs.particle_core.interfaces.FrustumProvider;
import me.fzzyhmstrs.particle_core.interfaces.ParticleCreator;
import me.fzzyhmstrs.particle_core.interfaces.TickResult;
import me.fzzyhmstrs.particle_core.mixins.ParticleGroupAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.impl.client.particle.ParticleGroupRegistryImpl;
import net.fabricmc.fabric.mixin.client.particle.ParticleEngineAccessor;
import net.mehvahdjukaar.polytone.Polytone;
import net.minecraft.ReportedException;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.Profiler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import pigcart.particlerain.ParticleSpawner;

/**
 * Besides its own work, the class implements several accessor and provider interfaces, each served
 * by one of the public methods further down.
 */
@Environment(EnvType.CLIENT)
@Debug(export = true)
public class ParticleEngine implements ParticleEngineAccessor, CachedLightProvider, ParticleCreator, FrustumProvider,
        pigcart.particlerain.mixin.access.ParticleEngineAccessor,
        net.mehvahdjukaar.polytone.mixins.fabric.ParticleEngineAccessor,
        einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor {
    /**
     * Sets both which groups extract visits and their order; groups of any other render type, such
     * as NO_RENDER, are ticked but never extracted unless added here. The static initializer swaps
     * this immutable List.of for a mutable ArrayList copy, and the static setters can replace it
     * with any list.
     */
    @Final
    public static List<ParticleRenderType> RENDER_ORDER = List.of(ParticleRenderType.SINGLE_QUADS, ParticleRenderType.ITEM_PICKUP, ParticleRenderType.ELDER_GUARDIANS);
    /**
     * Replaced by setLevel and may be null after setLevel(null); makeParticle, the Polytone
     * modifiers and the biome-colour lookup all read it.
     */
    protected ClientLevel level;
    @Final
    public final Map<ParticleRenderType, ParticleGroup<?>> particles;
    /**
     * Ticked once per tick(); emitters whose isAlive() turns false are dropped in the same tick.
     */
    private final Queue<TrackingEmitter> trackingEmitters;
    /**
     * New particles wait here and only join their group when tick() drains the queue at its end,
     * so they are never added to a group that is being iterated.
     */
    private final Queue<Particle> particlesToAdd;
    /**
     * Counts live plus still-queued particles per ParticleLimit; fastutil's getInt returns 0 for a
     * limit that has never been counted.
     */
    private final Object2IntOpenHashMap<ParticleLimit> trackedParticleCounts;
    public final ParticleResources resourceManager;
    /**
     * One shared random source handed to every provider in makeParticle.
     */
    private final RandomSource random;

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private volatile ConcurrentHashMap cachedLightMap = new ConcurrentHashMap<>(64, 0.75f);

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private static Frustum cachedFrustum;

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineTypeMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private final TagKey tag = TagKey.create(Registries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("particle_core", "excluded_particles"));

    @MixinMerged(mixin = "gg.essential.mixins.transformers.feature.particles.Mixin_RenderParticleSystemOfClientWorld", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private static final String RENDER_PARTICLES = "extract";

    public ParticleEngine(final ClientLevel level, final ParticleResources resourceManager) {
        // The wrapper calls the lambda to build the plain identity map (it checks for zero
        // arguments), then wraps the result in a SynchronizedIdentityHashMap, and that wrapper
        // becomes the stored map.
        this.particles = this.wrapOperation$emh000$particle_core$setupSynchronizedParticleMap(args -> {
            WrapOperationRuntime.checkArgumentCount(args, 0, "[]");
            return Maps.newIdentityHashMap();
        });
        this.trackingEmitters = Queues.newArrayDeque();
        this.particlesToAdd = Queues.newArrayDeque();
        this.trackedParticleCounts = new Object2IntOpenHashMap<>();
        this.random = RandomSource.create();
        this.level = level;
        this.resourceManager = resourceManager;
    }

    public void createTrackingEmitter(final Entity entity, final ParticleOptions particle) {
        this.trackingEmitters.add(new TrackingEmitter(this.level, entity, particle));
    }

    /**
     * Same as the overload above but passes an explicit lifetime to the emitter.
     */
    public void createTrackingEmitter(final Entity entity, final ParticleOptions particle, final int lifeTime) {
        this.trackingEmitters.add(new TrackingEmitter(this.level, entity, particle, lifeTime));
    }

    /**
     * Returns null when any filter vetoes the type or no provider exists. A particle that add()
     * drops because its limit is full is still returned, though it never joins a group.
     */
    public @Nullable Particle createParticle(final ParticleOptions options, final double x, final double y, final double z, final double xa, final double ya, final double za) {
        {
            // The filter handlers call setReturnValue(null), which on a cancellable
            // CallbackInfoReturnable also cancels it, so the check below returns null and skips
            // every later step.
            CallbackInfoReturnable<Particle> ci = new CallbackInfoReturnable<>("createParticle", true);
            this.handler$eml000$particle_core$excludeAndChanceParticles(options, x, y, z, xa, ya, za, ci);
            if (ci.isCancelled()) return ci.getReturnValue();
        }

        {
            CallbackInfoReturnable<Particle> ci = new CallbackInfoReturnable<>("createParticle", true);
            // Runs only if the first filter let the particle through; it vetoes on Sodium Extra's
            // global particle switch or its per-type map.
            this.handler$gmf000$sodium_extra$addParticle(options, x, y, z, xa, ya, za, ci);
            if (ci.isCancelled()) return ci.getReturnValue();
        }

        Particle particle = this.makeParticle(options, x, y, z, xa, ya, za);
        if (particle != null) {
            // Colour and culling are applied before add() so the particle is final when it is
            // queued; the callback argument is passed as null because this handler never reads it.
            this.handler$hdp000$subtle_effects$modifyColor(options, x, y, z, xa, ya, za, null, particle);

            this.add(particle);
            CallbackInfoReturnable<Particle> ci = new CallbackInfoReturnable<Particle>("createParticle", false, particle);
            // A non-cancellable callback carrying the new particle lets the blacklist hook mark
            // it. It runs after add(), so marking is not delayed by the queue.
            this.handler$emj000$particle_core$setupBlacklistForParticle(options, x, y, z, xa, ya, za, ci);
            return particle;
        }
        CallbackInfoReturnable<Particle> ci = new CallbackInfoReturnable<Particle>("createParticle", false, null);
        // The hook also runs when no particle was built; it returns at once on the null return
        // value.
        this.handler$emj000$particle_core$setupBlacklistForParticle(options, x, y, z, xa, ya, za, ci);
        return null;
    }

    private <T extends ParticleOptions> @Nullable Particle makeParticle(final T options, final double x, final double y, final double z, final double xa, final double ya, final double za) {
        // Providers are looked up by the type's numeric registry id, and the unchecked cast relies
        // on the provider registered for a type accepting that type's options class.
        ParticleProvider<T> provider = (ParticleProvider<T>)this.resourceManager.getProviders().get(BuiltInRegistries.PARTICLE_TYPE.getId(options.getType()));
        if (provider == null) {
            // No provider means null; the Polytone modifier passes null through unchanged.
            return modifyReturnValue$flb000$polytone$applyModifiers(null, options);
        } else {
            return modifyReturnValue$flb000$polytone$applyModifiers(provider.createParticle(options, this.level, x, y, z, xa, ya, za, this.random), options);
        }
    }

    /**
     * Particles without a limit are always queued. A limited one is queued only while its count is
     * below the cap, and the count rises at enqueue time, so queued particles already use up
     * space. Example: a cap of 2 with 2 already counted drops a third silently.
     */
    public void add(final Particle p) {
        Optional<ParticleLimit> limit = p.getParticleLimit();
        if (limit.isPresent()) {
            // The check, enqueue and count update hold the static lock together, so particles
            // ticked on worker threads cannot pass the cap or lose counts.
            synchronized (lock) {
                if (this.hasSpaceInParticleLimit(limit.get())) {
                    // The enqueue goes through the wrapper that holds the static lock, so adds from
                    // several threads do not interleave on the ArrayDeque.
                    this.wrapOperation$emh000$particle_core$synchronizeParticleAdds(this.particlesToAdd, p, args -> {
                        WrapOperationRuntime.checkArgumentCount(args, 2, "[java.util.Queue, java.lang.Object]");
                        return ((Queue<Particle>)args[0]).add((Particle)args[1]);
                    });
                    this.updateCount(limit.get(), 1);
                }
            }
        } else {
            this.wrapOperation$emh000$particle_core$synchronizeParticleAdds(this.particlesToAdd, p, args -> {
                WrapOperationRuntime.checkArgumentCount(args, 2, "[java.util.Queue, java.lang.Object]");
                return ((Queue<Particle>)args[0]).add((Particle)args[1]);
            });
        }
    }

    public void tick() {
        // The light cache is replaced first, so lighting cached in the previous tick is never
        // reused this tick.
        this.handler$emi000$particle_core$clearCache(null); // particle_core
        // With asynchronous ticking off, the fallback lambda runs a plain forEach of the ticker
        // over the map, with one profiler section per render type. With it on, the wrapper
        // iterates the groups itself and does not use this ticker.
        this.wrapOperation$emh000$particle_core$asyncParticleTicking(this.particles, (BiConsumer<ParticleRenderType, ParticleGroup>) (type, group) -> {
            Profiler.get().push(type.name());
            group.tickParticles();
            Profiler.get().pop();
        }, args -> {
            WrapOperationRuntime.checkArgumentCount(args, 2, "[java.util.Map, java.util.function.BiConsumer]");
            ((Map)args[0]).forEach((BiConsumer) args[1]);
            return null;
        });

        if (!this.trackingEmitters.isEmpty()) {
            // Dead emitters are gathered first and removed after the loop, because removing from
            // the deque while the for-each iterates it would throw
            // ConcurrentModificationException.
            List<TrackingEmitter> removed = Lists.newArrayList();

            for (TrackingEmitter emitter : this.trackingEmitters) {
                emitter.tick();
                if (!emitter.isAlive()) {
                    removed.add(emitter);
                }
            }

            this.trackingEmitters.removeAll(removed);
        }

        if (!this.particlesToAdd.isEmpty()) {
            Particle particle;
            // poll returns null once the queue is empty, which ends the loop; particles enqueued
            // by other threads during the drain are picked up in the same loop.
            while ((particle = this.particlesToAdd.poll()) != null) {
                // getGroup() yields the render type used as the map key; the first particle of a
                // new type creates that type's group through createParticleGroup.
                this.particles.computeIfAbsent(particle.getGroup(), this::createParticleGroup).add(particle);
            }
        }
    }

    /**
     * Sources are tried in a fixed order: the water-splash hook, then the three built-in special
     * types, then the Fabric group registry, and finally a plain QuadParticleGroup. Because the
     * registry is consulted after the built-in checks, it cannot replace the groups for
     * ITEM_PICKUP, ELDER_GUARDIANS or NO_RENDER.
     */
    private ParticleGroup<?> createParticleGroup(final ParticleRenderType type) {
        {
            CallbackInfoReturnable<ParticleGroup<?>> ci = new CallbackInfoReturnable<>("createParticleGroup", true);
            this.handler$eom000$particular$onCreateParticleGroup(type, ci);
            if (ci.isCancelled()) return ci.getReturnValue();
        }

        if (type == ParticleRenderType.ITEM_PICKUP) {
            return new ItemPickupParticleGroup(this);
        } else if (type == ParticleRenderType.ELDER_GUARDIANS) {
            return new ElderGuardianParticleGroup(this);
        } else if (type == ParticleRenderType.NO_RENDER) {
            return new NoRenderParticleGroup(this);
        }

        {
            CallbackInfoReturnable<ParticleGroup<?>> ci = new CallbackInfoReturnable<>("createParticleGroup", true);
            this.handler$blk000$fabric_particles_v1$createParticleGroup(type, ci);
            if (ci.isCancelled()) return ci.getReturnValue();
        }

        return new QuadParticleGroup(this, type);
    }

    /**
     * addTo starts from 0 for an unseen limit; change is +1 on enqueue and -1 when
     * finalizeParticles removes a dead particle.
     */
    protected void updateCount(final ParticleLimit limit, final int change) {
        synchronized (lock) {
            this.trackedParticleCounts.addTo(limit, change);
        }
    }

    public void extract(final ParticlesRenderState particlesRenderState, final Frustum frustum, final Camera camera, final float partialTickTime) {
        // The view distance is set up before any group builds its render state, so extraction this
        // frame uses the current setting.
        this.handler$emk000$particle_core$setupViewDistance(particlesRenderState, frustum, camera, partialTickTime, null);

        for (ParticleRenderType particleType : RENDER_ORDER) {
            ParticleGroup<?> particles = this.particles.get(particleType);
            // Missing or empty groups are skipped so they add nothing to the render state.
            if (particles != null && !particles.isEmpty()) {
                particlesRenderState.add(particles.extractRenderState(frustum, camera, partialTickTime));
            }
        }

        // Essential's particles are appended after every vanilla group in RENDER_ORDER.
        this.handler$ibl000$essential$renderParticles(particlesRenderState, frustum, camera, partialTickTime, null);
    }

    /**
     * Switching levels, or passing null to leave one, discards every particle, queued particle,
     * emitter and limit count tied to the old level.
     */
    public void setLevel(final @Nullable ClientLevel level) {
        this.level = level;
        this.clearParticles();
        this.trackingEmitters.clear();
    }

    /**
     * Only particles already in groups are summed; ones still waiting in particlesToAdd are not
     * counted.
     */
    public String countParticles() {
        return String.valueOf(this.particles.values().stream().mapToInt(ParticleGroup::size).sum());
    }

    private boolean hasSpaceInParticleLimit(final ParticleLimit limit) {
        // Strictly less-than, so a limit of N lets exactly N particles be counted at once.
        return this.trackedParticleCounts.getInt(limit) < limit.limit();
    }

    public void clearParticles() {
        // The particlerain counter is reset too, so its count matches the now-empty engine.
        this.handler$enh000$particlerain$clearParticles(null);
        this.particles.clear();
        this.particlesToAdd.clear();
        this.trackingEmitters.clear();
        // Counts are reset together with the particles so limits start again from zero.
        this.trackedParticleCounts.clear();
    }

    @MixinMerged(mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private static void handler$blk000$fabric_particles_v1$classInit(CallbackInfo ci) {
        // Replaces the immutable List.of with a mutable ArrayList holding the same three types, so
        // entries can be added later. Static initializers run in text order, so RENDER_ORDER is
        // already set when the static block below calls this.
        RENDER_ORDER = new ArrayList<>(RENDER_ORDER);
    }

    @MixinMerged(mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$blk000$fabric_particles_v1$createParticleGroup(ParticleRenderType type, CallbackInfoReturnable cir) {
        // A null factory means no group is registered for this render type, and
        // createParticleGroup goes on to the QuadParticleGroup default.
        Function<ParticleEngine, ParticleGroup<?>> factory = ParticleGroupRegistryImpl.INSTANCE.getFactory(type);
        if (factory != null) {
            cir.setReturnValue(factory.apply(this));
        }
    }

    static {
        ParticleEngine.handler$blk000$fabric_particles_v1$classInit(null);
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public ConcurrentHashMap particle_core_getCache() {
        return this.cachedLightMap;
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$emi000$particle_core$clearCache(CallbackInfo ci) {
        // The new map's starting capacity is the old map's entry count; for example, 500 cached
        // entries last tick give a new map sized for 500, so a steady load causes little
        // rehashing.
        this.cachedLightMap = new ConcurrentHashMap<>(this.cachedLightMap.size(), 0.75f);
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCreatorMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public Particle particle_core_createSafe(ParticleOptions parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        // Calls makeParticle directly, so the result skips createParticle's filters, colour hook,
        // limit check and queue; it is not added to the engine.
        return this.particle_core_makeParticle(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public void particle_core_setFrustum(Frustum frustum) {
        // Writes the static field, so the frustum set through any engine instance is seen by all
        // of them.
        cachedFrustum = frustum;
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public Frustum particle_core_getFrustum() {
        return cachedFrustum;
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$emj000$particle_core$setupBlacklistForParticle(ParticleOptions parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable cir) {
        // The return value is null when no particle was built, and then nothing is marked.
        Particle particle = (Particle) cir.getReturnValue();
        if (particle != null) {
            if (PcConfig.INSTANCE.getImpl().shouldBlacklistParticle(parameters.getType())) {
                ((FrustumBlacklisted) particle).particle_core_setBlacklisted();
            }
        }
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineTypeMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$eml000$particle_core$excludeAndChanceParticles(ParticleOptions parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable cir) {
        // Three separate checks (the global disable switch, the exclusion tag and the per-type
        // spawn rule); any one of them sets the result to null and cancels. The later checks still
        // run but cannot undo the veto.
        if (PcConfig.INSTANCE.getImpl().getDisableParticles().get()) {
            cir.setReturnValue(null);
        }
        if (BuiltInRegistries.PARTICLE_TYPE.wrapAsHolder(parameters.getType()).is(this.tag)) {
            cir.setReturnValue(null);
        }
        if (!PcConfig.INSTANCE.getImpl().shouldSpawnParticle(parameters.getType())) {
            cir.setReturnValue(null);
        }
    }

    @MixinMerged(mixin = "pigcart.particlerain.mixin.render.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public void handler$enh000$particlerain$clearParticles(CallbackInfo ci) {
        // Resets a static counter shared across the whole client, not one kept per engine.
        ParticleSpawner.particleCount = 0;
    }

    @MixinMerged(mixin = "com.leclowndu93150.particular.mixin.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$eom000$particular$onCreateParticleGroup(ParticleRenderType renderType, CallbackInfoReturnable cir) {
        // Only the water-splash render type is handled here; every other type falls through to the
        // next step of createParticleGroup.
        if (renderType == WaterSplashParticle.WATER_SPLASH_TYPE) {
            cir.setReturnValue(new WaterSplashParticle.WaterSplashParticleGroup(this));
        }
    }

    @MixinMerged(mixin = "net.mehvahdjukaar.polytone.mixins.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    @org.jetbrains.annotations.Nullable
    public Particle modifyReturnValue$flb000$polytone$applyModifiers(@org.jetbrains.annotations.Nullable Particle original, ParticleOptions particleData) {
        // Modifiers change the particle in place, and the same object, or null, is returned.
        if (original != null) {
            Polytone.PARTICLE_MODIFIERS.maybeModify(particleData, this.level, original);
        }
        return original;
    }

    @MixinMerged(mixin = "me.flashyreese.mods.sodiumextra.mixin.particle.MixinParticleEngine", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public void handler$gmf000$sodium_extra$addParticle(ParticleOptions particleOptions, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable cir) {
        // With the global particle switch off, every type is vetoed. Otherwise the per-type map is
        // checked, and computeIfAbsent stores true for a type it has not seen, so new types
        // default to enabled and are recorded in the map.
        if (SodiumExtraClientMod.options().particleSettings.particles) {
            var particleTypeId = BuiltInRegistries.PARTICLE_TYPE.getKey(particleOptions.getType());
            if (!(Boolean) SodiumExtraClientMod.options().particleSettings.otherMap.computeIfAbsent(particleTypeId, k -> true)) {
                cir.setReturnValue(null);
            }
        } else {
            cir.setReturnValue(null);
        }
    }

    @MixinMerged(mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$hdp000$subtle_effects$modifyColor(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable cir, Particle particle) {
        // Only SingleQuadParticle instances are changed; other particle classes pass through
        // untouched.
        if (particle instanceof SingleQuadParticle sqParticle) {
            ParticleType type = options.getType();
            if (ModConfigs.GENERAL.particleCullingBlocklist.get().contains(type)) {
                ((ParticleAccessor) particle).subtleEffects$ignoresCulling();
            }
            if (BCWPPackManager.isPackLoaded()) {
                if (BCWPPackManager.BIOME_COLORED_PARTICLES.contains(type)) {
                    // The colour is the average water colour around the block containing the spawn
                    // point; for example, (1.7, 64.2, -0.5) floors to block (1, 64, -1).
                    Util.setColorFromHex(sqParticle, BiomeColors.getAverageWaterColor(this.level, BlockPos.containing(x, y, z)));
                }
            }
        }
    }

    @Group(name = "render_particles", min = 1, max = 1)
    @MixinMerged(mixin = "gg.essential.mixins.transformers.feature.particles.Mixin_RenderParticleSystemOfClientWorld", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$ibl000$essential$renderParticles(ParticlesRenderState batch, Frustum frustum, Camera activeRenderInfoIn, float partialTicks, CallbackInfo ci) {
        // Returns without drawing when the level does not carry an Essential particle system, for
        // example after setLevel(null), or when that system is empty.
        if (!(this.level instanceof ParticleSystemHolder))
            return;

        ParticleSystem particleSystem = ((ParticleSystemHolder) this.level).getParticleSystem();
        if (particleSystem.isEmpty()) return;

        var profiler = Profiler.get();
        profiler.push("essentialUpdate");

        // The update runs every frame the system is not empty, even when it then turns out to have
        // nothing to draw; the early return pops the section pushed above, so the profiler stays
        // balanced.
        particleSystem.update();
        if (!particleSystem.hasAnythingToRender()) {
            profiler.pop();
            return;
        }

        profiler.popPush("essentialRender");
        UMatrixStack stack = new UMatrixStack(Matrices.identityMat4(), Matrices.identityMat3());
        Vec3 cameraPosMc = activeRenderInfoIn.position();
        gg.essential.lib.kotgl.matrix.vectors.Vec3 cameraPos = Vectors.vec3((float) cameraPosMc.x, (float) cameraPosMc.y, (float) cameraPosMc.z);
        Quaternionf cameraRotMc = activeRenderInfoIn.rotation();
        Quaternion cameraRot = new Quaternion(cameraRotMc.x, cameraRotMc.y, cameraRotMc.z, cameraRotMc.w);
        // Moving the stack by minus the camera position makes particle positions relative to the
        // camera before rendering.
        stack.translate(-cameraPos.getX(), -cameraPos.getY(), -cameraPos.getZ());
        UUID cameraUuid = activeRenderInfoIn.entity().getUUID();
        boolean isFirstPerson = HelpersKt.getPerspective() == 0;
        boolean hideCosmeticParticlesInFirstPerson = EssentialConfig.INSTANCE.getHideCosmeticParticlesInFirstPerson().getUntracked();
        // Camera position, rotation, entity UUID and both first-person flags are captured now. The
        // render itself runs later, when the batch invokes the lambda with its command queue.
        batch.add((queue, camera) ->
                particleSystem.render(stack, cameraPos, cameraRot, new MinecraftRenderBackend.MinecraftCommandQueue(queue), cameraUuid, isFirstPerson, hideCosmeticParticlesInFirstPerson, null)
        );
        profiler.pop();
    }

    @MixinMerged(mixin = "me.thosea.badoptimizations.mixin.MixinParticleManager", priority = 1200, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$zdg000$badoptimizations$onRender(CallbackInfo ci) {
        if (this.particles.isEmpty()) {
            ci.cancel();
        }
    }

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private static final Object lock = new Object();
    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private static final Set unsafeParticles = ConcurrentHashMap.newKeySet();

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private IdentityHashMap wrapOperation$emh000$particle_core$setupSynchronizedParticleMap(Operation original) {
        return new SynchronizedIdentityHashMap((IdentityHashMap) original.call());
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private boolean wrapOperation$emh000$particle_core$synchronizeParticleAdds(Queue queue, Object element, Operation original) {
        synchronized (lock) {
            return (Boolean) original.call(queue, element);
        }
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void wrapOperation$emh000$particle_core$asyncParticleTicking(Map particleMap, BiConsumer ticker, Operation original) {
        if (!PcConfig.INSTANCE.getImpl().getAsynchronousTicking().get()) {
            original.call(particleMap, ticker);
        } else {
            try {
                Set<Map.Entry<ParticleRenderType, ParticleGroup<?>>> entries = particles.entrySet();

                // The map's monitor is held for the whole pass, including the wait on the worker
                // tasks.
                synchronized (particles) {
                    List<CompletableFuture<TickResult.Results>> futures = new ArrayList<>(entries.size());
                    float threshold = PcConfig.INSTANCE.getImpl().getMaxParticlesPerSheet().get() * 0.35f;

                    for (Map.Entry<ParticleRenderType, ParticleGroup<?>> entry : entries) {
                        // Each group gets a profiler section here. Sync groups close theirs in the
                        // next loop, and async groups close theirs only after finalizeParticles.
                        Profiler.get().push(entry.getKey().toString());
                        if (!entry.getValue().isEmpty() && threshold < entry.getValue().size())
                            futures.add(CompletableFuture.supplyAsync(() -> asyncTickParticles(entry.getValue())));
                    }
                    for (Map.Entry<ParticleRenderType, ParticleGroup<?>> entry : entries) {
                        if (entry.getValue().isEmpty() || threshold >= entry.getValue().size()) {
                            syncTickParticles(entry.getValue());
                            Profiler.get().pop();
                        }
                    }

                    // Waits for every worker task; then each group's results are finalized on this
                    // thread in submission order, so removing dead particles never overlaps a
                    // running tick.
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

                    for (CompletableFuture<TickResult.Results> future : futures) {
                        finalizeParticles(future.join());
                        Profiler.get().pop();
                    }
                }
            } catch (Exception e) {
                PcConfig.INSTANCE.getLogger().error("Asynchronous particle ticking may have encountered a concurrency problem; disabling", e);
                PcConfig.INSTANCE.getImpl().getAsynchronousTicking().validateAndSet(false);
            }
        }
    }

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void syncTickParticles(ParticleGroup particles) {
        particles.tickParticles();
    }

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private TickResult.Results asyncTickParticles(ParticleGroup particleCollection) {
        // Ticks each particle through the group's own per-particle tick. Dead particles stay in
        // the group until finalizeParticles removes them on the calling thread.
        Consumer<Particle> tick = ((ParticleGroupAccessor)particleCollection)::callTickParticle;
        // parallelStream spreads the particles of one group over the common pool; toList keeps one
        // result per particle.
        var results = particleCollection.getAll().parallelStream().map(p -> tickParticleSafe(tick, (Particle) p)).toList();
        return new TickResult.Results(results, particleCollection);
    }

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private TickResult tickParticleSafe(Consumer tick, Particle particle) {
        try {
            // A class already known to fail is not ticked here; it is reported as a failure so
            // finalizeParticles ticks it on the calling thread instead.
            if (unsafeParticles.contains(particle.getClass())) {
                return new TickResult(true, particle);
            } else {
                tick.accept(particle);
            }
        } catch (ReportedException e) {
            // A ReportedException is absorbed only when its cause carries one of the two
            // cross-thread random-source messages or a top frame that checkStackTrace accepts. The
            // class is then remembered and the particle handed back for a retry. Any other cause,
            // or no cause, is rethrown, which fails the task and disables asynchronous ticking.
            if (e.getCause() != null) {
                var msg = e.getCause().getMessage();
                if (msg != null && (Objects.equals(msg, "Accessing LegacyRandomSource from multiple threads") || msg.contains("ThreadLocalRandom accessed from a different thread"))) {
                    unsafeParticles.add(particle.getClass());
                    return new TickResult(true, particle);
                } else if (checkStackTrace(e.getCause())) {
                    unsafeParticles.add(particle.getClass());
                    return new TickResult(true, particle);
                } else {
                    throw e;
                }
            }
            throw e;
        }

        return new TickResult(false, particle);
    }

    // Checks whether the top stack frame comes from a thread-safety check.
    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private boolean checkStackTrace(Throwable e) {
        var elements = e.getStackTrace();
        // An empty stack trace cannot be classified, so it counts as a real error and the
        // exception is rethrown.
        if (elements.length == 0) return false;
        var clazz = elements[0].getClassName();
        // Only the first frame is examined, by substring match, so any class name containing
        // either fragment counts.
        if (!clazz.contains("ThreadingDetector") && !clazz.contains("CheckedThreadLocalRandom")) {
            return false;
        }
        return true;
    }

    @Unique
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void finalizeParticles(TickResult.Results result) {
        // Failed particles are ticked again here on the calling thread, and failures counts them.
        int failures = 0;
        for (TickResult tr : result.results()) {
            if (tr.failure()) {
                failures++;
                ((ParticleGroupAccessor)result.originalCollection()).callTickParticle(tr.particle());
            }
        }
        // Integer arithmetic: size*2 is divided by 3 with truncation. With 10 particles the bound
        // is 20/3 = 6, so 7 or more failures turn asynchronous ticking off for later ticks.
        if (failures > result.originalCollection().getAll().size() * 2/3) {
            PcConfig.INSTANCE.getLogger().error("Asynchronous particle ticking encountered issues with over 2/3 of particles; disabling");
            PcConfig.INSTANCE.getImpl().getAsynchronousTicking().validateAndSet(false);
        }
        // Dead particles are removed through the iterator and their limit counts decremented,
        // freeing room for new limited particles in add().
        Iterator<Particle> iterator = result.originalCollection().getAll().iterator();
        while (iterator.hasNext()) {
            final Particle particle = iterator.next();
            if (particle.isAlive()) {
                continue;
            }
            particle.getParticleLimit().ifPresent(limit -> this.updateCount(limit, -1));
            iterator.remove();
        }
    }

    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineRenderDistanceMixin", priority = 100000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    private void handler$emk000$particle_core$setupViewDistance(ParticlesRenderState batch, Frustum frustum, Camera camera, float tickProgress, CallbackInfo ci) {
        // Runs at the start of every extract, so each frame applies the current view-distance
        // setting.
        PcConfig.INSTANCE.getImpl().setupParticleViewDistance();
    }

    @Accessor(value = "RENDER_ORDER")
    @MixinMerged(mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public static List getParticleRenderTypes$fabric_particles_v1_$md$507497$0() {
        // Returns the live list, not a copy, so changes through it affect what extract visits.
        return RENDER_ORDER;
    }

    @Invoker(value = "makeParticle")
    @MixinMerged(mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCreatorMixin", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public Particle particle_core_makeParticle(ParticleOptions options, double x, double y, double z, double xa, double ya, double za) {
        // Exposes the private makeParticle, which builds a particle without queueing it.
        return this.makeParticle(options, x, y, z, xa, ya, za);
    }

    @Invoker()
    @MixinMerged(mixin = "pigcart.particlerain.mixin.access.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public void callClearParticles() {
        clearParticles();
    }

    @Accessor(value = "RENDER_ORDER")
    @MixinMerged(mixin = "net.mehvahdjukaar.polytone.mixins.fabric.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public static void setRENDER_ORDER$polytone_$md$507497$1(List list) {
        // Replaces the shared list object directly, which changes the render types extract visits
        // and their order; the list passed in is not copied.
        RENDER_ORDER = list;
    }

    @Accessor(value = "RENDER_ORDER")
    @Final
    @MixinMerged(mixin = "net.mehvahdjukaar.polytone.mixins.fabric.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public static List getRENDER_ORDER$polytone_$md$507497$2() {
        return RENDER_ORDER;
    }

    @Accessor(value = "RENDER_ORDER")
    @MixinMerged(mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public static List getRenderOrder$subtle_effects_$md$507497$4() {
        return RENDER_ORDER;
    }

    @Accessor(value = "RENDER_ORDER")
    @MixinMerged(mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public static void setRenderOrder$subtle_effects_$md$507497$5(List list) {
        // Same as the setter above: the list passed in becomes the render order used by extract.
        RENDER_ORDER = list;
    }

    @Accessor(value = "particles")
    @MixinMerged(mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor", priority = 1000, sessionId = "06dc2190-f42a-48c7-a78c-215923507497")
    public Map getParticles() {
        // Returns the live synchronized group map, not a copy.
        return this.particles;
    }
}
