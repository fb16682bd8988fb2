/* Stand-in for the host game's particle part of a frame: the render states that the host submits in order. */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleGroupRenderState;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class ParticlesRenderState {
    private final List<ParticleGroupRenderState> states = new ArrayList<>();

    public void add(ParticleGroupRenderState state) {
        this.states.add(state);
    }

    public void submit(SubmitNodeCollector collector, Camera camera) {
        this.states.forEach(state -> state.submit(collector, camera));
    }
}
