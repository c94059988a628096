/*
 * Ties DwarfEggBlock to the DWARF_JEWELER entity registration; the constructor is the only code
 * here.
 */
package net.mellanex.dwarfstyranny.block;

import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hatches a dwarf jeweler. All behaviour comes from DwarfEggBlock.
 */
public class JewelerDwarfEggBlock extends DwarfEggBlock {
	public JewelerDwarfEggBlock() {
		super(DwarfsTyrannyModEntities.DWARF_JEWELER);
	}
}
