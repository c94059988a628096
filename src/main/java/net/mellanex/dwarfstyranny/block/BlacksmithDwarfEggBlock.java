/*
 * Passes the blacksmith entity supplier to DwarfEggBlock's protected constructor; it is resolved
 * only when the egg hatches.
 */
package net.mellanex.dwarfstyranny.block;

import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hatches a dwarf blacksmith. All behaviour comes from DwarfEggBlock.
 */
public class BlacksmithDwarfEggBlock extends DwarfEggBlock {
	public BlacksmithDwarfEggBlock() {
		super(DwarfsTyrannyModEntities.DWARF_BLACKSMITH);
	}
}
