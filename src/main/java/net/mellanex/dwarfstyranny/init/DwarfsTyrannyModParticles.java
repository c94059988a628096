/*
 * Connects each particle type declared in DwarfsTyrannyModParticleTypes to the client code that
 * draws it. On the client's provider event, registerParticles hands over each type, read through
 * its holder, together with a provider factory. The game gives that factory the sprites loaded for
 * the type, and the resulting provider creates the particle objects.
 */
package net.mellanex.dwarfstyranny.init;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.mellanex.dwarfstyranny.client.particle.Angry1Particle;
import net.mellanex.dwarfstyranny.client.particle.Angry2Particle;
import net.mellanex.dwarfstyranny.client.particle.Angry3Particle;
import net.mellanex.dwarfstyranny.client.particle.FlamethrowerFlameParticle;
import net.mellanex.dwarfstyranny.client.particle.Happy1Particle;
import net.mellanex.dwarfstyranny.client.particle.Happy2Particle;
import net.mellanex.dwarfstyranny.client.particle.Happy3Particle;
import net.mellanex.dwarfstyranny.client.particle.SensorParticle;

@EventBusSubscriber(Dist.CLIENT)
public class DwarfsTyrannyModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// get() works here because particle types are registered before this client event fires.
		// All eight declared types get a provider, and a new type without a line here would have
		// nothing to render it.
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.FLAMETHROWER_FLAME.get(), FlamethrowerFlameParticle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.ANGRY_1.get(), Angry1Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.ANGRY_2.get(), Angry2Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.ANGRY_3.get(), Angry3Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.HAPPY_1.get(), Happy1Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.HAPPY_2.get(), Happy2Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.HAPPY_3.get(), Happy3Particle::provider);
		event.registerSpriteSet(DwarfsTyrannyModParticleTypes.SENSOR.get(), SensorParticle::provider);
	}
}
