/*
 * A lantern variant whose behaviour comes wholly from AbstractNyralLanternBlock.
 */
package net.mellanex.dwarfstyranny.block;

public class GreenNyralLanternBlock extends AbstractNyralLanternBlock {
}
