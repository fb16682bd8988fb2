/* Stand-in for me.fzzyhmstrs.particle_core's mark of a particle drawn outside the frustum. */
package me.fzzyhmstrs.particle_core.interfaces;

public interface FrustumBlacklisted {
    void particle_core_setBlacklisted();
}
