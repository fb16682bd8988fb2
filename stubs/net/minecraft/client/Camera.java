/* Stand-in for the host game's camera: where it is, how it is turned and whom it follows. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public record Camera(Vec3 position, Quaternionf rotation, Entity entity) {
}
