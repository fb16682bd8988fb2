/* Stand-in for the host game's biome colours: the water colour the level keeps for a block. */
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public final class BiomeColors {
    private BiomeColors() {
    }

    public static int getAverageWaterColor(ClientLevel level, BlockPos pos) {
        return level.getWaterColor(pos);
    }
}
