/*
 * Adds no members of its own, so it behaves exactly as AbstractNyralLanternBlock.
 */
package net.mellanex.dwarfstyranny.block;

public class BlackNyralLanternBlock extends AbstractNyralLanternBlock {
}
