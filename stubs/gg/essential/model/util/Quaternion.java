/* Stand-in for gg.essential's quaternion. */
package gg.essential.model.util;

public record Quaternion(float x, float y, float z, float w) {
}
