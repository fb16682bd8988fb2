/* Stand-in for the host game's view frustum: an axis-aligned box with a visibility test. */
package net.minecraft.client.renderer.culling;

public record Frustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public boolean isVisible(double x, double y, double z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
