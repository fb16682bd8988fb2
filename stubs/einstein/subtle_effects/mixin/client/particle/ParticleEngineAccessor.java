/* Stand-in for einstein.subtle_effects' accessor of the engine; its render-order getter and setter are static on the engine. */
package einstein.subtle_effects.mixin.client.particle;

import java.util.Map;

public interface ParticleEngineAccessor {
    Map getParticles();
}
