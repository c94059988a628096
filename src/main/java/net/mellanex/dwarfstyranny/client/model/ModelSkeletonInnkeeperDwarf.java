/*
 * Extends the shared dwarf mesh with one extra cube, a barrel, and keeps a handle to it.
 * createBodyLayer builds ModelDwarf's body and hangs the barrel on the part that addBody returns.
 * The constructor then fetches the barrel back from Torso.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Skeleton dwarf innkeeper: the shared dwarf part tree of ModelDwarf, with a barrel on its back.
 * SkeletonDwarfInnkeeperRenderer finds the barrel through the field of that name declared here and
 * swells it about its centre while it fuses. For the white flash it renders the root with every
 * other part skipped, so the barrel must hang under the root.
 */
public class ModelSkeletonInnkeeperDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_skeleton_innkeeper_dwarf"), "main");
	public final ModelPart barrel;

	public ModelSkeletonInnkeeperDwarf(ModelPart root) {
		super(root);
		// The lookup is under Torso, so addBody must return the Torso definition. The model must
		// also be baked from this class's createBodyLayer rather than ModelDwarf's, or there is no
		// barrel to find.
		this.barrel = this.Torso.getChild("barrel");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// Pivot at the barrel's centre, so the fuse swell grows it evenly.
		addBody(meshdefinition.getRoot()).addOrReplaceChild("barrel", CubeListBuilder.create().texOffs(32, 32).addBox(-3.5F, -4.5F, -3.0F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.5F, 6.0F));
		// The barrel's texture block starts at (32, 32) and is 2 × (6 + 7) = 26 by 6 + 9 = 15
		// texels, so it ends at (58, 47), inside the 64x64 sheet.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}
}
