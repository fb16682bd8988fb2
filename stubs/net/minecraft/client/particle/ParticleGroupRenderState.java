/* Stand-in for the host game's render state of one particle group: what it submits to a frame. */
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;

@FunctionalInterface
public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, Camera camera);
}
