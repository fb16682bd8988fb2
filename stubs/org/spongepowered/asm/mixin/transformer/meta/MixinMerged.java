/*
 * Stand-in for the mixin transformer's mark on a merged member. The served org.spongepowered.asm
 * jar declares it with no target, since only the transformer writes it into class files, and
 * without sessionId; source that carries the mark compiles against this copy instead.
 */
package org.spongepowered.asm.mixin.transformer.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MixinMerged {
    String mixin();

    int priority();

    String sessionId();
}
