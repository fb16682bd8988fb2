/* Stand-in for me.flashyreese.mods.sodiumextra: its particle options, a global switch and one switch per type. */
package me.flashyreese.mods.sodiumextra.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class SodiumExtraClientMod {
    private static final Options OPTIONS = new Options();

    private SodiumExtraClientMod() {
    }

    public static Options options() {
        return OPTIONS;
    }

    public static final class Options {
        public final ParticleSettings particleSettings = new ParticleSettings();
    }

    public static final class ParticleSettings {
        public boolean particles = true;
        public final Map<Identifier, Boolean> otherMap = new HashMap<>();
    }
}
