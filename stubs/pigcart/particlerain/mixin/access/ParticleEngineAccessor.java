/* Stand-in for pigcart.particlerain's invoker of the engine's clearParticles. */
package pigcart.particlerain.mixin.access;

public interface ParticleEngineAccessor {
    void callClearParticles();
}
