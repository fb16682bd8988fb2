/* Stand-in for gg.essential's matrix stack: a model matrix and a normal matrix. */
package gg.essential.model.util;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class UMatrixStack {
    private final Matrix4f model;
    private final Matrix3f normal;

    public UMatrixStack(Matrix4f model, Matrix3f normal) {
        this.model = model;
        this.normal = normal;
    }

    public void translate(float x, float y, float z) {
        this.model.translate(x, y, z);
    }

    public Vector3f transformPosition(double x, double y, double z) {
        return this.model.transformPosition(new Vector3f((float) x, (float) y, (float) z));
    }
}
