/* Stand-in for the mod loader's environment type. */
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
