/* Stand-in for the host game's registry holder: tells whether its value is in a tag. */
package net.minecraft.core;

import net.minecraft.tags.TagKey;

@FunctionalInterface
public interface Holder<T> {
    boolean is(TagKey tag);
}
