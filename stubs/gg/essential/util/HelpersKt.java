/* Stand-in for gg.essential's helpers: the camera perspective the host sets (0 = first person). */
package gg.essential.util;

public final class HelpersKt {
    private static volatile int perspective;

    private HelpersKt() {
    }

    public static int getPerspective() {
        return perspective;
    }

    public static void setPerspective(int value) {
        perspective = value;
    }
}
