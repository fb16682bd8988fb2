/* Stand-in for einstein.subtle_effects' biome-colour pack manager: whether the pack is loaded and the types it colours. */
package einstein.subtle_effects.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.particles.ParticleType;

public final class BCWPPackManager {
    public static final Set<ParticleType> BIOME_COLORED_PARTICLES = ConcurrentHashMap.newKeySet();
    private static volatile boolean packLoaded;

    private BCWPPackManager() {
    }

    public static boolean isPackLoaded() {
        return packLoaded;
    }

    public static void setPackLoaded(boolean loaded) {
        packLoaded = loaded;
    }
}
