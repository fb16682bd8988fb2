/* Stand-in for gg.essential's extension of the level that holds its particle system. */
package gg.essential.mixins.ext.client;

import gg.essential.model.ParticleSystem;

public interface ParticleSystemHolder {
    ParticleSystem getParticleSystem();
}
