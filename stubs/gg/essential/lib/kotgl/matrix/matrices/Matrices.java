/* Stand-in for gg.essential's matrix library: identity matrices, as org.joml types. */
package gg.essential.lib.kotgl.matrix.matrices;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class Matrices {
    private Matrices() {
    }

    public static Matrix4f identityMat4() {
        return new Matrix4f();
    }

    public static Matrix3f identityMat3() {
        return new Matrix3f();
    }
}
