/*
 * True when the entity is burning or, for a DwarfIdleMob, when it is fleeing; null gives false.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;

public class DwarfOnFireProcedure {
	public static boolean execute(Entity entity) {
		if (entity == null)
			return false;
		return entity.isOnFire() || (entity instanceof DwarfIdleMob _dwarf && _dwarf.isFleeing());
	}
}
