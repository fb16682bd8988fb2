/* Stand-in for net.mehvahdjukaar.polytone's accessor of the engine; its render-order getter and setter are static on the engine. */
package net.mehvahdjukaar.polytone.mixins.fabric;

public interface ParticleEngineAccessor {
}
