/* Stand-in for the host game's tag key: a tag's name within a registry. */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey(Identifier registry, Identifier location) {
    public static TagKey create(Identifier registry, Identifier location) {
        return new TagKey(registry, location);
    }
}
