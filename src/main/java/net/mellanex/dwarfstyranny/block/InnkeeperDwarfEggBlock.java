/*
 * Ties DwarfEggBlock to the DWARF_INNKEEPER entity registration; the constructor is the only code
 * here.
 */
package net.mellanex.dwarfstyranny.block;

import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hatches a dwarf innkeeper. All behaviour comes from DwarfEggBlock.
 */
public class InnkeeperDwarfEggBlock extends DwarfEggBlock {
	public InnkeeperDwarfEggBlock() {
		super(DwarfsTyrannyModEntities.DWARF_INNKEEPER);
	}
}
