/*
 * Lets the held-item layer move a pose stack onto a chosen arm.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public interface DwarfHandModel {
	void translateToHand(PoseStack poseStack, HumanoidArm side);
}
