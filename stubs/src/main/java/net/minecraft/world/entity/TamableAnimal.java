// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

// No tamable animal is ever made here: the mod only asks whether an entity is one.
public abstract class TamableAnimal extends Animal {
	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	public abstract boolean isTame();

	public abstract boolean isOwnedBy(LivingEntity entity);
}
