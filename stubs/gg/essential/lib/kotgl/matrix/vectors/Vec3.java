/* Stand-in for gg.essential's vector of three floats. */
package gg.essential.lib.kotgl.matrix.vectors;

public final class Vec3 {
    private final float x;
    private final float y;
    private final float z;

    Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }
}
