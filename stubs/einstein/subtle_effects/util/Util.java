/* Stand-in for einstein.subtle_effects' helpers: colours a particle from 0xRRGGBB. */
package einstein.subtle_effects.util;

import net.minecraft.client.particle.SingleQuadParticle;

public final class Util {
    private Util() {
    }

    public static void setColorFromHex(SingleQuadParticle particle, int hex) {
        particle.setColor((hex >> 16 & 0xFF) / 255.0f, (hex >> 8 & 0xFF) / 255.0f, (hex & 0xFF) / 255.0f);
    }
}
