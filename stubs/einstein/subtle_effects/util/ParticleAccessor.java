/* Stand-in for einstein.subtle_effects' particle accessor: marks a particle to ignore culling. */
package einstein.subtle_effects.util;

public interface ParticleAccessor {
    void subtleEffects$ignoresCulling();
}
