// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
	TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
	TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
	TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
	TagKey<DamageType> IS_FIRE = create("is_fire");
	TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
	TagKey<DamageType> BYPASSES_EFFECTS = create("bypasses_effects");
	TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
	TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
	TagKey<DamageType> NO_ANGER = create("no_anger");
	TagKey<DamageType> NO_KNOCKBACK = create("no_knockback");

	private static TagKey<DamageType> create(String name) {
		return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
	}
}
