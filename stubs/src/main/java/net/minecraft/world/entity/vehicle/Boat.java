// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// No boat is ever made here: the mod only asks whether an entity rides one.
public abstract class Boat extends VehicleEntity {
	protected Boat(EntityType<? extends Boat> type, Level level) {
		super(type, level);
	}
}
