/*
 * Ties DwarfEggBlock to the DWARF_KING entity registration; the constructor is the only code here.
 */
package net.mellanex.dwarfstyranny.block;

import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Hatches a dwarf king. All behaviour comes from DwarfEggBlock.
 */
public class KingDwarfEggBlock extends DwarfEggBlock {
	public KingDwarfEggBlock() {
		super(DwarfsTyrannyModEntities.DWARF_KING);
	}
}
