/*
 * Example host: does the host game's part and no more. It registers particle types with
 * providers, creates the level and the engine, spawns particles and a tracking emitter, ticks,
 * extracts one frame, submits it to the renderer stand-in and prints what was drawn.
 */
package example;

import java.util.Optional;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class ExampleHost {
    /**
     * Every spark returns this one instance, so all sparks count against the same limit of 2.
     */
    private static final ParticleLimit SPARK_LIMIT = new ParticleLimit(2);

    public static void main(String[] args) {
        ParticleType flame = BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("example", "flame"), new ParticleType());
        ParticleType spark = BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("example", "spark"), new ParticleType());
        ParticleResources resources = new ParticleResources();
        // The provider ignores options and random and builds a plain quad at the given position
        // and velocity.
        resources.register(flame, (options, world, x, y, z, xa, ya, za, random) -> new SingleQuadParticle(world, x, y, z, xa, ya, za));
        resources.register(spark, (options, world, x, y, z, xa, ya, za, random) -> new SingleQuadParticle(world, x, y, z, xa, ya, za) {
            @Override
            public Optional<ParticleLimit> getParticleLimit() {
                return Optional.of(SPARK_LIMIT);
            }
        });

        ClientLevel level = new ClientLevel();
        ParticleEngine engine = new ParticleEngine(level, resources);
        // The level and the engine refer to each other, as the test's setUp also sets up before
        // spawning.
        level.setParticleEngine(engine);
        Entity player = new Entity(new Vec3(0.0, 64.0, 0.0));
        for (int i = 0; i < 3; i++) {
            // Flames start at x = 0, 1, 2 with upward speed 0.5; sparks start at x = 0, -1, -2 at
            // rest.
            engine.createParticle(flame, i, 65.0, 4.0, 0.0, 0.5, 0.0);
            engine.createParticle(spark, -i, 64.0, 4.0, 0.0, 0.0, 0.0);
        }
        engine.createTrackingEmitter(player, flame, 2);
        // This cosmetic particle goes into the level's own system rather than the engine, and
        // extraction draws it after the engine's groups.
        level.getParticleSystem().spawn(player.getUUID(), 1.0, 66.0, 1.0, 10);
        // Two ticks: the first moves the queued particles into their groups, and the second ticks
        // them there.
        for (int i = 0; i < 2; i++) {
            engine.tick();
        }

        // Identity rotation, with the player as the camera entity.
        Camera camera = new Camera(player.position(), new Quaternionf(), player);
        ParticlesRenderState frame = new ParticlesRenderState();
        // The box spans x and z from -16 to 16 and y from 48 to 80, which holds every spawn
        // position above; 0.5f is the partial tick.
        engine.extract(frame, new Frustum(-16.0, 48.0, -16.0, 16.0, 80.0, 16.0), camera, 0.5f);
        SubmitNodeCollector renderer = new SubmitNodeCollector();
        frame.submit(renderer, camera);
        renderer.submitted.forEach(System.out::println);
        // countParticles returns a String and leaves the cosmetic particle out, since that one
        // lives outside the engine.
        System.out.println("particles: " + engine.countParticles());
    }
}
