/* Stand-in for gg.essential's render backend: its command queue hands draws on to the frame's collector. */
package gg.essential.model.backend.minecraft;

import net.minecraft.client.renderer.SubmitNodeCollector;

public final class MinecraftRenderBackend {
    private MinecraftRenderBackend() {
    }

    public record MinecraftCommandQueue(SubmitNodeCollector collector) {
    }
}
