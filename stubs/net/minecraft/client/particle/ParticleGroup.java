/*
 * Stand-in for the host game's particle group: the particles of one render type. tickParticles()
 * ticks each one, drops the dead and frees their limit places; extractRenderState() keeps those
 * inside the frustum, or marked to be drawn outside it, within the view distance that
 * me.fzzyhmstrs.particle_core published for this frame.
 */
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import me.fzzyhmstrs.particle_core.PcConfig;
import me.fzzyhmstrs.particle_core.mixins.ParticleGroupAccessor;
import net.minecraft.ReportedException;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

public abstract class ParticleGroup<P extends Particle> implements ParticleGroupAccessor {
    protected final ParticleEngine engine;
    protected final ParticleRenderType renderType;
    protected final Queue<P> particles = new ArrayDeque<>();

    protected ParticleGroup(ParticleEngine engine, ParticleRenderType renderType) {
        this.engine = engine;
        this.renderType = renderType;
    }

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        this.particles.add((P) particle);
    }

    public boolean isEmpty() {
        return this.particles.isEmpty();
    }

    public int size() {
        return this.particles.size();
    }

    public Queue<P> getAll() {
        return this.particles;
    }

    public void tickParticles() {
        Iterator<P> iterator = this.particles.iterator();
        while (iterator.hasNext()) {
            P particle = iterator.next();
            this.callTickParticle(particle);
            if (!particle.isAlive()) {
                particle.getParticleLimit().ifPresent(limit -> this.engine.updateCount(limit, -1));
                iterator.remove();
            }
        }
    }

    /** Ticks one particle; whatever it throws comes out wrapped in a ReportedException. */
    @Override
    public void callTickParticle(Particle particle) {
        try {
            particle.tick();
        } catch (Throwable t) {
            throw new ReportedException(t);
        }
    }

    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        Vec3 eye = camera.position();
        double viewDistance = PcConfig.INSTANCE.getImpl().getFrameViewDistance();
        List<String> drawn = this.particles.stream()
                .filter(p -> p.isDrawnOutsideFrustum() || frustum.isVisible(p.x, p.y, p.z))
                .filter(p -> Math.sqrt(Math.pow(p.x - eye.x, 2) + Math.pow(p.y - eye.y, 2) + Math.pow(p.z - eye.z, 2)) <= viewDistance)
                .map(p -> String.format("%s %.2f %.2f %.2f", this.renderType.name(), p.x, p.y, p.z))
                .toList();
        return (collector, frameCamera) -> drawn.forEach(collector::submit);
    }
}
