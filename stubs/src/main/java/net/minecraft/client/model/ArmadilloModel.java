// Stand-in for the game's class: only what this mod reaches (its root). The game's geometry is not written here.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.armadillo.Armadillo;

public class ArmadilloModel extends HierarchicalModel<Armadillo> {
	private final ModelPart root;

	public ArmadilloModel(ModelPart root) {
		this.root = root;
	}

	@Override
	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(Armadillo entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}
}
