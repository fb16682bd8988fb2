/*
 * Drives ParticleEngine through spawning, ticking, frame extraction and clearing, with the mod
 * configuration stubs switched per test to exercise each hook. JUnit builds a fresh level,
 * resources and engine for every test, but the registry, the configuration holders and
 * RENDER_ORDER are static, so restore() resets all of them after each test, and looping tests call
 * it between passes. Particles enter through spawn() or engine.add and join their render-type
 * group only on the next tick. Results are read back through countParticles or as the strings a
 * rendered frame submits, via frame(). Profiler sections are cleared in setUp so each test can
 * check that they balance.
 */
package net.minecraft.client.particle;

import static org.junit.jupiter.api.Assertions.*;

import com.leclowndu93150.particular.particles.splashes.WaterSplashParticle;
import einstein.subtle_effects.data.BCWPPackManager;
import einstein.subtle_effects.init.ModConfigs;
import gg.essential.config.EssentialConfig;
import gg.essential.util.HelpersKt;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod;
import me.fzzyhmstrs.particle_core.PcConfig;
import net.fabricmc.fabric.impl.client.particle.ParticleGroupRegistryImpl;
import net.mehvahdjukaar.polytone.Polytone;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.Profiler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pigcart.particlerain.ParticleSpawner;

class ParticleEngineTest {
    /**
     * Copied at class load, before any test changes the live list. List.copyOf gives an immutable
     * list, so restore() wraps it in a new ArrayList for tests that add to the live list.
     */
    static final List<ParticleRenderType> ORDER = List.copyOf(ParticleEngine.RENDER_ORDER);
    /**
     * Binding QUAD to this tag is one of the spawn vetoes.
     */
    static final TagKey EXCLUDED = TagKey.create(Registries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("particle_core", "excluded_particles"));
    /**
     * Covers every spawn position the tests use, so nothing is culled.
     */
    static final Frustum ALL = new Frustum(-50, -50, -50, 50, 50, 50);
    /**
     * Contains none of the spawn positions, so only particles that skip culling get drawn.
     */
    static final Frustum ELSEWHERE = new Frustum(20, 20, 20, 30, 30, 30);
    /**
     * Gets a provider in setUp; UNPROVIDED never does, so creating one yields null.
     */
    static final ParticleType QUAD = type("quad");
    static final ParticleType UNPROVIDED = type("unprovided");
    /**
     * Static singletons shared by all tests, which is why restore() resets them.
     */
    static final PcConfig.Impl PC = PcConfig.INSTANCE.getImpl();
    static final SodiumExtraClientMod.ParticleSettings SODIUM = SodiumExtraClientMod.options().particleSettings;

    final ClientLevel level = new ClientLevel();
    final ParticleResources resources = new ParticleResources();
    final ParticleEngine engine = new ParticleEngine(level, resources);
    final Entity player = new Entity(new Vec3(0, 0, 0));
    /**
     * The camera sits at the origin with the player as its entity, and the player's UUID is the
     * owner the cosmetic tests match against.
     */
    final Camera camera = new Camera(player.position(), new Quaternionf(), player);

    static ParticleType type(String name) {
        return BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("test", name), new ParticleType());
    }

    /** A quad particle that records where it was last ticked, as a mod's particle class would. */
    static class Probe extends SingleQuadParticle {
        /**
         * Volatile because a worker thread may write this and the test thread reads it.
         */
        volatile Thread tickedOn;

        Probe() {
            // A null level and position (1, 1, 1), which is why probes appear as "1.00 1.00 1.00"
            // in frames.
            super(null, 1, 1, 1, 0, 0, 0);
        }

        @Override
        public void tick() {
            tickedOn = Thread.currentThread();
            super.tick();
        }
    }

    static class Limited extends SingleQuadParticle {
        /**
         * One instance shared by every Limited that does not override getParticleLimit, so they
         * all count against the same cap of 2.
         */
        static final ParticleLimit LIMIT = new ParticleLimit(2);

        Limited(int lifetime) {
            super(null, 0, 0, 0, 0, 0, 0);
            // Lifetime 0 is gone after its second tick, because the first tick only moves it from
            // the queue into its group; 100 outlasts every test.
            this.lifetime = lifetime;
        }

        @Override
        public Optional<ParticleLimit> getParticleLimit() {
            return Optional.of(LIMIT);
        }
    }

    @BeforeEach
    void setUp() {
        level.setParticleEngine(engine);
        resources.register(QUAD, (options, world, x, y, z, xa, ya, za, random) -> new SingleQuadParticle(world, x, y, z, xa, ya, za));
        // The Profiler is a static singleton, so entries from earlier tests would otherwise leak
        // into the assertions.
        Profiler.get().open.clear();
        Profiler.get().entered.clear();
    }

    @AfterEach
    void restore() {
        PC.getDisableParticles().validateAndSet(false);
        PC.getAsynchronousTicking().validateAndSet(false);
        PC.getMaxParticlesPerSheet().validateAndSet(16384);
        PC.spawnChances.clear();
        PC.frustumBlacklist.clear();
        BuiltInRegistries.PARTICLE_TYPE.bindTag(EXCLUDED, Set.of());
        SODIUM.particles = true;
        SODIUM.otherMap.clear();
        Polytone.PARTICLE_MODIFIERS.modifiers.clear();
        ModConfigs.GENERAL.particleCullingBlocklist.get().clear();
        BCWPPackManager.setPackLoaded(false);
        BCWPPackManager.BIOME_COLORED_PARTICLES.clear();
        EssentialConfig.INSTANCE.getHideCosmeticParticlesInFirstPerson().set(false);
        HelpersKt.setPerspective(0);
        // The assignment also undoes any replacement made through the static setter.
        ParticleEngine.RENDER_ORDER = new ArrayList<>(ORDER);
    }

    List<String> frame(Frustum frustum) {
        ParticlesRenderState state = new ParticlesRenderState();
        // The partial tick is fixed at 0.5; the returned strings are in submission order.
        engine.extract(state, frustum, camera, 0.5f);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        state.submit(collector, camera);
        return collector.submitted;
    }

    Particle spawn(ParticleType type) {
        // Position (1, 2, 3) with no velocity, the source of "1.00 2.00 3.00" in the expected
        // frames.
        return engine.createParticle(type, 1, 2, 3, 0, 0, 0);
    }

    @Test
    void spawnBuildsWithTheProviderAndJoinsItsGroupOnTheNextTick() {
        Particle particle = spawn(QUAD);
        assertNull(spawn(UNPROVIDED));
        // The new particle reaches the SINGLE_QUADS group only once this tick runs.
        engine.tick();
        assertTrue(engine.particles.get(ParticleRenderType.SINGLE_QUADS).getAll().contains(particle));
        assertEquals("1", engine.countParticles());
    }

    @Test
    void countLeavesQueuedParticlesOut() {
        spawn(QUAD);
        engine.tick();
        // This probe renders in NO_RENDER, a second group. It stays queued and out of the count
        // until the next tick.
        engine.add(new Probe() {
            @Override
            public ParticleRenderType getGroup() {
                return ParticleRenderType.NO_RENDER;
            }
        });
        assertEquals("1", engine.countParticles());
        engine.tick();
        assertEquals("2", engine.countParticles());
    }

    @Test
    void eachSpawnFilterVetoesOnItsOwn() {
        List<Runnable> vetoes = List.of(
                () -> PC.getDisableParticles().validateAndSet(true),
                () -> BuiltInRegistries.PARTICLE_TYPE.bindTag(EXCLUDED, Set.of(QUAD)),
                () -> PC.spawnChances.put(QUAD, 0.0f),
                () -> SODIUM.particles = false,
                () -> SODIUM.otherMap.put(BuiltInRegistries.PARTICLE_TYPE.getKey(QUAD), false));
        // Each veto is tried alone; restore() clears it before the next one runs.
        for (Runnable veto : vetoes) {
            veto.run();
            assertNull(spawn(QUAD));
            engine.tick();
            assertEquals("0", engine.countParticles());
            restore();
        }
        // restore() emptied the Sodium map, so the TRUE entry read below shows that a spawn
        // records a switch for a type that had none.
        PC.spawnChances.put(QUAD, 1.0f);
        assertNotNull(spawn(QUAD));
        assertEquals(Boolean.TRUE, SODIUM.otherMap.get(BuiltInRegistries.PARTICLE_TYPE.getKey(QUAD)));
    }

    @Test
    void spawnTimeChangesColourMarkAndModifyTheParticle() {
        ParticleType culled = type("culled");
        ParticleType blacklisted = type("blacklisted");
        // Both new types reuse QUAD's provider, looked up by its numeric id.
        resources.register(culled, resources.getProviders().get(BuiltInRegistries.PARTICLE_TYPE.getId(QUAD)));
        resources.register(blacklisted, resources.getProviders().get(BuiltInRegistries.PARTICLE_TYPE.getId(QUAD)));
        ModConfigs.GENERAL.particleCullingBlocklist.get().add(culled);
        PC.frustumBlacklist.add(blacklisted);
        BCWPPackManager.setPackLoaded(true);
        BCWPPackManager.BIOME_COLORED_PARTICLES.add(QUAD);
        level.setWaterColor(new BlockPos(1, 64, -1), 0x336699);
        Polytone.PARTICLE_MODIFIERS.modifiers.put(QUAD, (world, particle) -> particle.lifetime = 5);

        // (1.7, 64.2, -0.5) floors to block (1, 64, -1), where the water colour was set. From
        // 0x336699, red becomes 0x33/255 and blue 0x99/255, and the Polytone modifier sets the
        // lifetime to 5.
        SingleQuadParticle coloured = (SingleQuadParticle) engine.createParticle(QUAD, 1.7, 64.2, -0.5, 0, 0, 0);
        assertEquals(0x33 / 255.0f, coloured.rCol);
        assertEquals(0x99 / 255.0f, coloured.bCol);
        assertEquals(5, coloured.lifetime);
        spawn(culled);
        spawn(blacklisted);
        spawn(QUAD);
        engine.tick();
        // With ELSEWHERE, QUAD and the coloured particle are culled. The Subtle Effects
        // blocklisted type and the particle_core frustum-blacklisted type are both drawn at (1, 2,
        // 3).
        assertEquals(List.of("SINGLE_QUADS 1.00 2.00 3.00", "SINGLE_QUADS 1.00 2.00 3.00"), frame(ELSEWHERE));
    }

    @Test
    void aLimitCapsQueuedAndLiveParticlesAndADeathFreesAPlace() {
        for (boolean async : new boolean[] {false, true}) {
            PC.getAsynchronousTicking().validateAndSet(async);
            PC.getMaxParticlesPerSheet().validateAndSet(2);
            engine.add(new Limited(100));
            engine.add(new Limited(0));
            engine.add(new Limited(100));
            engine.add(new Probe());
            engine.tick();
            // Trace: two Limited already hold the cap, so the third is refused. The queue is L100,
            // L0 and the Probe, which makes 3 after the tick.
            assertEquals("3", engine.countParticles());
            engine.tick();
            // The tick above killed L0 and freed one place, so only the first of these two is
            // accepted. That leaves two Limited and the Probe.
            engine.add(new Limited(100));
            engine.add(new Limited(100));
            engine.tick();
            assertEquals("3", engine.countParticles());
            assertTrue(PC.getAsynchronousTicking().get() == async);
            // Clearing also resets the limit counts, so the next pass starts from an empty cap.
            engine.clearParticles();
        }

        // Async ticking is still on from the last pass, so these groups tick at once on workers;
        // each particle spawns a limited one, and the shared cap still holds.
        ParticleLimit shared = new ParticleLimit(20000);
        for (String name : List.of("A", "B", "C", "D")) {
            ParticleRenderType type = new ParticleRenderType(name);
            for (int i = 0; i < 10000; i++) {
                engine.add(new Probe() {
                    @Override
                    public ParticleRenderType getGroup() {
                        return type;
                    }

                    @Override
                    public void tick() {
                        super.tick();
                        engine.add(new Limited(100) {
                            @Override
                            public Optional<ParticleLimit> getParticleLimit() {
                                return Optional.of(shared);
                            }
                        });
                    }
                });
            }
        }
        engine.tick();
        engine.tick();
        engine.tick();
        // Trace: the first tick drains 40000 probes into four groups. The second tick runs them,
        // and of 40000 add attempts only 20000 fit under the shared cap. The third tick's attempts
        // are all refused because those 20000 are still queued, and then they drain, giving 40000
        // + 20000.
        assertEquals("60000", engine.countParticles());
    }

    @Test
    void tickTicksEachGroupInItsOwnSectionDropsTheDeadAndDrains() {
        engine.add(new Limited(0));
        engine.add(new Probe() {
            @Override
            public ParticleRenderType getGroup() {
                return ParticleRenderType.NO_RENDER;
            }
        });
        engine.tick();
        engine.tick();
        // The first tick has no groups yet, so each group section is entered once, on the second
        // tick; sorting removes any dependence on group order.
        assertEquals(List.of("NO_RENDER", "SINGLE_QUADS"), Profiler.get().entered.stream().sorted().toList());
        assertTrue(Profiler.get().open.isEmpty());
        // Only the probe is left: Limited(0) was dropped once its group ticked.
        assertEquals("1", engine.countParticles());
    }

    @Test
    void groupsComeFromTheWaterSplashHookThenBuiltInsThenTheRegistryThenTheDefault() {
        ParticleRenderType registered = new ParticleRenderType("REGISTERED");
        ParticleRenderType plain = new ParticleRenderType("PLAIN");
        for (ParticleRenderType type : List.of(WaterSplashParticle.WATER_SPLASH_TYPE, ParticleRenderType.ITEM_PICKUP, registered)) {
            // All three factories build a QuadParticleGroup, so the group class shows whether the
            // registry or another source made the group.
            ParticleGroupRegistryImpl.INSTANCE.register(type, e -> new QuadParticleGroup(e, registered));
        }
        for (ParticleRenderType type : List.of(WaterSplashParticle.WATER_SPLASH_TYPE, ParticleRenderType.ITEM_PICKUP, ParticleRenderType.ELDER_GUARDIANS, ParticleRenderType.NO_RENDER, registered, plain)) {
            engine.add(new Probe() {
                @Override
                public ParticleRenderType getGroup() {
                    return type;
                }
            });
        }
        engine.tick();
        // The water splash group wins over the registry entry for its type.
        assertInstanceOf(WaterSplashParticle.WaterSplashParticleGroup.class, engine.particles.get(WaterSplashParticle.WATER_SPLASH_TYPE));
        // The built-in ItemPickupParticleGroup wins over the registry for ITEM_PICKUP.
        assertInstanceOf(ItemPickupParticleGroup.class, engine.particles.get(ParticleRenderType.ITEM_PICKUP));
        assertInstanceOf(ElderGuardianParticleGroup.class, engine.particles.get(ParticleRenderType.ELDER_GUARDIANS));
        assertInstanceOf(NoRenderParticleGroup.class, engine.particles.get(ParticleRenderType.NO_RENDER));
        assertSame(registered, engine.particles.get(registered).renderType);
        // PLAIN has no registration and no built-in group, so it gets a default group carrying its
        // own render type.
        assertSame(plain, engine.particles.get(plain).renderType);
    }

    @Test
    void asyncTickingRunsLargeGroupsOnWorkersAndSmallOnesHere() {
        PC.getAsynchronousTicking().validateAndSet(true);
        PC.getMaxParticlesPerSheet().validateAndSet(10);
        List<Probe> large = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            large.add(new Probe());
            engine.add(large.get(i));
        }
        Probe small = new Probe() {
            @Override
            public ParticleRenderType getGroup() {
                return ParticleRenderType.NO_RENDER;
            }
        };
        engine.add(small);
        engine.tick();
        // A second tick is needed because the first only moves particles into their groups.
        engine.tick();
        // The four probes share the SINGLE_QUADS group, and all of them were ticked off the test
        // thread.
        large.forEach(probe -> assertNotSame(Thread.currentThread(), probe.tickedOn));
        assertSame(Thread.currentThread(), small.tickedOn);
        assertTrue(Profiler.get().open.isEmpty());
    }

    /** Fails when ticked off the thread that created it, with the given message. */
    static class ThreadBound extends Probe {
        /**
         * Captured when the particle is built, which the tests do on the test thread.
         */
        final Thread owner = Thread.currentThread();
        final String message;

        ThreadBound(String message) {
            this.message = message;
        }

        @Override
        public void tick() {
            // Throwing before super.tick() leaves tickedOn unset, so tickedOn names only a thread
            // on which ticking succeeded.
            if (Thread.currentThread() != owner) {
                throw new IllegalStateException(message);
            }
            super.tick();
        }
    }

    @Test
    void asyncFailuresAreRetriedHereAndTooManyOrUnknownOnesSwitchAsyncOff() {
        PC.getAsynchronousTicking().validateAndSet(true);
        PC.getMaxParticlesPerSheet().validateAndSet(1);
        Probe failing = new ThreadBound("ThreadLocalRandom accessed from a different thread") {
        };
        engine.add(failing);
        engine.add(new Probe());
        engine.add(new Probe());
        engine.tick();
        engine.tick();
        // The worker failure was retried on this thread, and this message leaves async ticking on.
        assertSame(Thread.currentThread(), failing.tickedOn);
        assertTrue(PC.getAsynchronousTicking().get());

        engine.clearParticles();
        engine.add(new ThreadBound("Accessing LegacyRandomSource from multiple threads") {
        });
        engine.add(new ThreadBound("Accessing LegacyRandomSource from multiple threads") {
        });
        engine.tick();
        engine.tick();
        // These two failures turn async ticking off, and both particles are kept.
        assertFalse(PC.getAsynchronousTicking().get());
        assertEquals("2", engine.countParticles());

        engine.clearParticles();
        PC.getAsynchronousTicking().validateAndSet(true);
        engine.add(new ThreadBound("something else") {
        });
        engine.tick();
        engine.tick();
        // An unrecognised message turns async ticking off on its own.
        assertFalse(PC.getAsynchronousTicking().get());
    }

    @Test
    void trackingEmittersEmitAtTheEntityEveryTickUntilTheyDie() {
        Entity entity = new Entity(new Vec3(4, 5, 6));
        engine.createTrackingEmitter(entity, QUAD);
        engine.createTrackingEmitter(entity, QUAD, 1);
        for (int i = 0; i < 5; i++) {
            engine.tick();
        }
        assertEquals("4", engine.countParticles());
        // Emitted particles sit exactly at the entity's position.
        assertEquals("SINGLE_QUADS 4.00 5.00 6.00", frame(ALL).get(0));
    }

    @Test
    void extractAddsGroupsInRenderOrderThenTheCosmeticParticles() {
        engine.add(new Probe() {
            @Override
            public ParticleRenderType getGroup() {
                return ParticleRenderType.ITEM_PICKUP;
            }
        });
        spawn(QUAD);
        Entity other = new Entity(new Vec3(0, 0, 0));
        // The camera is raised 10 above the player but keeps the player as its entity.
        Camera raised = new Camera(new Vec3(0, 10, 0), new Quaternionf(), player);
        level.getParticleSystem().spawn(player.getUUID(), 1, 12, 1, 10);
        level.getParticleSystem().spawn(other.getUUID(), 2, 12, 2, 10);
        // With the restored perspective 0 (first person) and this option on, the player's own
        // cosmetic particle is hidden.
        EssentialConfig.INSTANCE.getHideCosmeticParticlesInFirstPerson().set(true);
        engine.tick();
        ParticlesRenderState state = new ParticlesRenderState();
        engine.extract(state, ALL, raised, 0.5f);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        state.submit(collector, raised);
        // Quad groups print world positions in render order. The other entity's cosmetic particle
        // prints relative to the camera: (2, 12 - 10, 2) = (2, 2, 2).
        assertEquals(List.of("SINGLE_QUADS 1.00 2.00 3.00", "ITEM_PICKUP 1.00 1.00 1.00", "COSMETIC 2.00 2.00 2.00"), collector.submitted);
        assertTrue(Profiler.get().open.isEmpty());
    }

    @Test
    void cosmeticParticlesWithNothingToDrawOrNoLevelAddNothing() {
        // Lifetime 0: the update run during extraction ages it to 1, which exceeds 0, so it is
        // removed before anything is drawn.
        level.getParticleSystem().spawn(player.getUUID(), 1, 1, 1, 0);
        assertEquals(List.of(), frame(ALL));
        // The update still runs inside its own balanced profiler section.
        assertEquals(List.of("essentialUpdate"), Profiler.get().entered);
        assertTrue(Profiler.get().open.isEmpty());
        level.getParticleSystem().spawn(player.getUUID(), 1, 1, 1, 10);
        // This one lives 10 updates, but with no level the engine adds no cosmetic particles.
        engine.setLevel(null);
        assertEquals(List.of(), frame(ALL));
    }

    @Test
    void renderOrderAccessorsReadAndReplaceTheLiveList() {
        // The getter returns the live list, so adding NO_RENDER here makes that group drawn after
        // SINGLE_QUADS.
        ParticleEngine.getParticleRenderTypes$fabric_particles_v1_$md$507497$0().add(ParticleRenderType.NO_RENDER);
        engine.add(new Probe() {
            @Override
            public ParticleRenderType getGroup() {
                return ParticleRenderType.NO_RENDER;
            }
        });
        spawn(QUAD);
        engine.tick();
        assertEquals(List.of("SINGLE_QUADS 1.00 2.00 3.00", "NO_RENDER 1.00 1.00 1.00"), frame(ALL));
        ParticleEngine.setRENDER_ORDER$polytone_$md$507497$1(List.of(ParticleRenderType.NO_RENDER, ParticleRenderType.SINGLE_QUADS));
        // Both getters return the list the setter just stored.
        assertSame(ParticleEngine.getRENDER_ORDER$polytone_$md$507497$2(), ParticleEngine.getRenderOrder$subtle_effects_$md$507497$4());
        assertEquals(List.of("NO_RENDER 1.00 1.00 1.00", "SINGLE_QUADS 1.00 2.00 3.00"), frame(ALL));
    }

    @Test
    void clearingDropsGroupsQueueEmittersAndLimitCounts() {
        // Three routes to a clear: setting the level (even to the same one), clearParticles and
        // callClearParticles.
        List<Consumer<ParticleEngine>> clears = List.of(e -> e.setLevel(level), ParticleEngine::clearParticles, ParticleEngine::callClearParticles);
        for (Consumer<ParticleEngine> clear : clears) {
            spawn(QUAD);
            engine.tick();
            spawn(QUAD);
            engine.add(new Limited(100));
            engine.add(new Limited(100));
            engine.createTrackingEmitter(player, QUAD);
            ParticleSpawner.particleCount = 7;
            // Before the clear there is one grouped particle, a queued QUAD, two queued Limited
            // filling the cap, and an emitter.
            clear.accept(engine);
            engine.tick();
            // 0 after a tick shows the queue and the emitter are gone too, since the emitter would
            // otherwise have added a particle.
            assertEquals("0", engine.countParticles());
            // Clearing also resets ParticleSpawner's static counter from 7 to 0.
            assertEquals(0, ParticleSpawner.particleCount);
            engine.add(new Limited(100));
            engine.add(new Limited(100));
            engine.tick();
            // Both new Limited fit, so the clear also released the two places held before it.
            assertEquals("2", engine.countParticles());
            engine.clearParticles();
        }
    }

    @Test
    void modAccessorsServeTheCacheSafeCreationSharedFrustumAndLiveGroups() {
        engine.particle_core_getCache().put("light", 1);
        var cache = engine.particle_core_getCache();
        engine.tick();
        // Each tick swaps in a new, empty cache.
        assertNotSame(cache, engine.particle_core_getCache());
        assertTrue(engine.particle_core_getCache().isEmpty());

        SODIUM.particles = false;
        Polytone.PARTICLE_MODIFIERS.modifiers.put(QUAD, (world, particle) -> particle.lifetime = 9);
        // The Polytone modifier is applied even with Sodium's global particle switch off.
        assertEquals(9, engine.particle_core_createSafe(QUAD, 0, 0, 0, 0, 0, 0).lifetime);
        engine.tick();
        // The particle from createSafe never joins the engine.
        assertEquals("0", engine.countParticles());

        new ParticleEngine(level, resources).particle_core_setFrustum(ALL);
        // A frustum set on another engine is seen by this one, so it is shared between engines.
        assertSame(ALL, engine.particle_core_getFrustum());
        assertSame(engine.particles, engine.getParticles());
    }
}
