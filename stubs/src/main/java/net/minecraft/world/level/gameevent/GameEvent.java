// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Carries no notification radius, unlike the game's record, so nothing here says how far an event
 * reaches.
 */
public record GameEvent() {
	public static final Holder.Reference<GameEvent> ENTITY_PLACE = register("entity_place");
	public static final Holder.Reference<GameEvent> FLAP = register("flap");
	public static final Holder.Reference<GameEvent> HIT_GROUND = register("hit_ground");
	public static final Holder.Reference<GameEvent> SPLASH = register("splash");
	public static final Holder.Reference<GameEvent> STEP = register("step");
	public static final Holder.Reference<GameEvent> SWIM = register("swim");

	private static Holder.Reference<GameEvent> register(String name) {
		ResourceKey<GameEvent> key = ResourceKey.create(Registries.GAME_EVENT, ResourceLocation.withDefaultNamespace(name));
		return ((MappedRegistry<GameEvent>) BuiltInRegistries.GAME_EVENT).register(key, new GameEvent());
	}

	/**
	 * Holds only the source entity, whereas the game's context also carries an affected block
	 * state.
	 */
	public record Context(Entity sourceEntity) {
		public static Context of(Entity sourceEntity) {
			return new Context(sourceEntity);
		}
	}
}
