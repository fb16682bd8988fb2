/* Stand-in for the host game's registry keys. */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

public final class Registries {
    public static final Identifier PARTICLE_TYPE = Identifier.fromNamespaceAndPath("minecraft", "particle_type");

    private Registries() {
    }
}
