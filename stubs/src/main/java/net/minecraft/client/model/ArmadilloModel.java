// Stand-in for the game's class: only what this mod reaches (its root). The game's geometry is not written here.
package net.minecraft.client.model;

import net.minecraft.world.entity.animal.armadillo.Armadillo;

public abstract class ArmadilloModel extends HierarchicalModel<Armadillo> {
}
