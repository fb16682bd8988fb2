/* Stand-in for the host game's renderer: it records, in order, each thing a frame submits. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    public final List<String> submitted = new ArrayList<>();

    public void submit(String what) {
        this.submitted.add(what);
    }
}
