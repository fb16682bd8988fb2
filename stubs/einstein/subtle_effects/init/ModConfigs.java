/* Stand-in for einstein.subtle_effects' configuration: the particle culling blocklist. */
package einstein.subtle_effects.init;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.core.particles.ParticleType;

public final class ModConfigs {
    public static final General GENERAL = new General();

    private ModConfigs() {
    }

    public static final class General {
        private final Set<ParticleType> cullingBlocklist = ConcurrentHashMap.newKeySet();
        public final Supplier<Set<ParticleType>> particleCullingBlocklist = () -> this.cullingBlocklist;
    }
}
