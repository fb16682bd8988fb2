/* Stand-in for the mod loader API's accessor of the engine; its render-order getter is static on the engine. */
package net.fabricmc.fabric.mixin.client.particle;

public interface ParticleEngineAccessor {
}
