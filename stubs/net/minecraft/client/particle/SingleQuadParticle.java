/* Stand-in for the host game's single-quad particle: a particle with an RGB colour. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SingleQuadParticle extends Particle {
    protected float rCol = 1.0f;
    protected float gCol = 1.0f;
    protected float bCol = 1.0f;

    public SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }
}
