// Stand-in for the game's class: only what this mod calls. It keeps the providers, their sprites (particles/<id>.json) and the live particles; nothing is drawn.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();
	private ClientLevel level;

	public void setLevel(ClientLevel level) {
		this.level = level;
		particles.clear();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		MutableSpriteSet sprites = new MutableSpriteSet();
		spriteSets.put(type, sprites);
		providers.put(type, registration.create(sprites));
	}

	/** Fills each registered sprite set from its particles/<id>.json; a missing list fails as in the game. */
	public void reload(ResourceManager resources, TextureAtlas atlas) {
		spriteSets.forEach((type, sprites) -> {
			ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
			ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
			Resource resource = resources.getResource(file).orElseThrow(() -> new IllegalStateException("Missing texture list for particle " + id));
			List<TextureAtlasSprite> list = new ArrayList<>();
			try (Reader reader = resource.openAsReader()) {
				for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
					ResourceLocation name = ResourceLocation.parse(texture.getAsString());
					list.add(atlas.getSprite(name.withPrefix("particle/")));
				}
			} catch (IOException exception) {
				throw new IllegalStateException("Failed to load description for particle " + id, exception);
			}
			sprites.rebind(list);
		});
	}

	/** Host hook: the particle types that have a provider, to list them. */
	public java.util.Set<ParticleType<?>> registered() {
		return providers.keySet();
	}

	public void add(Particle particle) {
		// Nothing caps the count here; the game keeps at most 16384 particles per render type,
		// dropping the oldest.
		particles.add(particle);
	}

	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
		Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
		if (particle != null) add(particle);
		return particle;
	}

	/** Particles added while others tick (a particle may spawn more) start ticking on the next tick. */
	public void tick() {
		List.copyOf(particles).forEach(Particle::tick);
		particles.removeIf(particle -> !particle.isAlive());
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	static class MutableSpriteSet implements SpriteSet {
		private List<TextureAtlasSprite> sprites = List.of();

		@Override
		public TextureAtlasSprite get(int age, int lifetime) {
			return sprites.get(age * (sprites.size() - 1) / lifetime);
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return sprites.get(random.nextInt(sprites.size()));
		}

		void rebind(List<TextureAtlasSprite> sprites) {
			this.sprites = List.copyOf(sprites);
		}
	}
}
