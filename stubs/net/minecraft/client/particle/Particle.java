/*
 * Stand-in for the host game's particle: position, velocity, age and lifetime; tick() moves and
 * ages it, and it dies at its lifetime. It also carries the marks that me.fzzyhmstrs.particle_core
 * and einstein.subtle_effects set, either of which has it drawn outside the frustum.
 */
package net.minecraft.client.particle;

import einstein.subtle_effects.util.ParticleAccessor;
import java.util.Optional;
import me.fzzyhmstrs.particle_core.interfaces.FrustumBlacklisted;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleLimit;

public abstract class Particle implements FrustumBlacklisted, ParticleAccessor {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime = 20;
    private boolean removed;
    private boolean drawnOutsideFrustum;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public abstract ParticleRenderType getGroup();

    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.empty();
    }

    @Override
    public void particle_core_setBlacklisted() {
        this.drawnOutsideFrustum = true;
    }

    @Override
    public void subtleEffects$ignoresCulling() {
        this.drawnOutsideFrustum = true;
    }

    boolean isDrawnOutsideFrustum() {
        return this.drawnOutsideFrustum;
    }
}
