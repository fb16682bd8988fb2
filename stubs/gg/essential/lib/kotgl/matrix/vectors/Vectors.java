/* Stand-in for gg.essential's vector factory. */
package gg.essential.lib.kotgl.matrix.vectors;

public final class Vectors {
    private Vectors() {
    }

    public static Vec3 vec3(float x, float y, float z) {
        return new Vec3(x, y, z);
    }
}
