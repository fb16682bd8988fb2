/* Stand-in for gg.essential's configuration: the option that hides one's own cosmetic particles in first person. */
package gg.essential.config;

public final class EssentialConfig {
    public static final EssentialConfig INSTANCE = new EssentialConfig();
    private final State hideCosmeticParticlesInFirstPerson = new State();

    public State getHideCosmeticParticlesInFirstPerson() {
        return this.hideCosmeticParticlesInFirstPerson;
    }

    public static final class State {
        private volatile boolean value;

        public boolean getUntracked() {
            return this.value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
