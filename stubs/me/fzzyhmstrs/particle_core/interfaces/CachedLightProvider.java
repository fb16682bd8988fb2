/* Stand-in for me.fzzyhmstrs.particle_core's light cache provider. */
package me.fzzyhmstrs.particle_core.interfaces;

import java.util.concurrent.ConcurrentHashMap;

public interface CachedLightProvider {
    ConcurrentHashMap particle_core_getCache();
}
