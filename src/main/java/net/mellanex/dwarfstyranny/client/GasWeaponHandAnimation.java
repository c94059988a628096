/*
 * Moves and rotates the pose for a gas weapon held in first person. The side value mirrors every x
 * offset and yaw or roll for the left arm. Equip progress lowers the hand by 0.6 per unit. Swing
 * progress drives a sinusoidal lunge and tilt, and the final yaw undoes the opening 45 degrees.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/** Hand pose for holding and swinging a gas weapon. */
final class GasWeaponHandAnimation {
    private GasWeaponHandAnimation() {}

    static void apply(PoseStack pose, HumanoidArm arm, float equip, float swing) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float root = Mth.sqrt(swing);
        pose.translate(side * -0.4F * Mth.sin(root * Mth.PI), 0.2F * Mth.sin(root * Mth.TWO_PI),
                -0.2F * Mth.sin(swing * Mth.PI));
        pose.translate(side * 0.56F, -0.52F - equip * 0.6F, -0.72F);
        // Squaring the swing makes this yaw twist peak at a swing of about 0.71. The arc, which
        // uses the square root, peaks at 0.25 instead.
        float attack = Mth.sin(swing * swing * Mth.PI);
        float arc = Mth.sin(root * Mth.PI);
        pose.mulPose(Axis.YP.rotationDegrees(side * (45.0F - attack * 20.0F)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * arc * -20.0F));
        pose.mulPose(Axis.XP.rotationDegrees(arc * -80.0F));
        pose.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
    }
}
