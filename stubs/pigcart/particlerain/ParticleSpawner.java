/* Stand-in for pigcart.particlerain's spawner: its count of the particles it has spawned. */
package pigcart.particlerain;

public final class ParticleSpawner {
    public static int particleCount;

    private ParticleSpawner() {
    }
}
