/*
 * Passes the guard entity supplier to DwarfEggBlock, resolved when the egg hatches.
 */
package net.mellanex.dwarfstyranny.block;

import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hatches a dwarf guard. All behaviour comes from DwarfEggBlock.
 */
public class GuardDwarfEggBlock extends DwarfEggBlock {
	public GuardDwarfEggBlock() {
		super(DwarfsTyrannyModEntities.DWARF_GUARD);
	}
}
