/*
 * Stand-in for gg.essential's cosmetic particle system: particles with a position, an owner and a
 * lifetime; update() ages them, and render() draws each one relative to the camera, leaving out
 * the camera entity's own in first person when asked to.
 */
package gg.essential.model;

import gg.essential.lib.kotgl.matrix.vectors.Vec3;
import gg.essential.model.backend.minecraft.MinecraftRenderBackend;
import gg.essential.model.util.Quaternion;
import gg.essential.model.util.UMatrixStack;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.joml.Vector3f;

public class ParticleSystem {
    private final List<CosmeticParticle> particles = new CopyOnWriteArrayList<>();

    public void spawn(UUID owner, double x, double y, double z, int lifetime) {
        this.particles.add(new CosmeticParticle(owner, x, y, z, lifetime));
    }

    public boolean isEmpty() {
        return this.particles.isEmpty();
    }

    public void update() {
        this.particles.removeIf(particle -> ++particle.age > particle.lifetime);
    }

    public boolean hasAnythingToRender() {
        return !this.particles.isEmpty();
    }

    /** The engine passes null as the last argument. */
    public void render(UMatrixStack stack, Vec3 cameraPos, Quaternion cameraRot, MinecraftRenderBackend.MinecraftCommandQueue queue,
                       UUID cameraUuid, boolean isFirstPerson, boolean hideOwnInFirstPerson, Object extra) {
        for (CosmeticParticle particle : this.particles) {
            if (!(isFirstPerson && hideOwnInFirstPerson && particle.owner.equals(cameraUuid))) {
                Vector3f pos = stack.transformPosition(particle.x, particle.y, particle.z);
                queue.collector().submit(String.format("COSMETIC %.2f %.2f %.2f", pos.x, pos.y, pos.z));
            }
        }
    }

    private static final class CosmeticParticle {
        private final UUID owner;
        private final double x;
        private final double y;
        private final double z;
        private final int lifetime;
        private int age;

        private CosmeticParticle(UUID owner, double x, double y, double z, int lifetime) {
            this.owner = owner;
            this.x = x;
            this.y = y;
            this.z = z;
            this.lifetime = lifetime;
        }
    }
}
