/*
 * Re-aims a humanoid model's arms after vanilla animation whenever the entity holds a gas weapon
 * or grapple gun in either hand. The arm holding the item follows the head's pitch and yaw so it
 * points along the look direction. The other arm copies that pitch and takes a small yaw offset,
 * giving a two-handed aim.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.mellanex.dwarfstyranny.item.GasWeaponItem;
import net.mellanex.dwarfstyranny.item.GrappleGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class GasWeaponArmPoseMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"), remap = false)
    private void alignWeaponWithLook(LivingEntity entity, float limbSwing, float limbAmount, float age, float headYaw, float headPitch, CallbackInfo callback) {
        // The main hand wins when both hands hold such an item.
        boolean main = entity.getMainHandItem().getItem() instanceof GasWeaponItem || entity.getMainHandItem().getItem() instanceof GrappleGunItem;
        if (!main && !(entity.getOffhandItem().getItem() instanceof GasWeaponItem)
                && !(entity.getOffhandItem().getItem() instanceof GrappleGunItem)) return;

        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        // Comparing the main arm with main flips the side: a right-handed entity holding the item
        // in its main hand uses the right arm, but holding it only in the offhand uses the left.
        boolean right = (entity.getMainArm() == HumanoidArm.RIGHT) == main;
        ModelPart holding = right ? model.rightArm : model.leftArm;
        ModelPart supporting = right ? model.leftArm : model.rightArm;

        // -1.5707964 is -π/2 radians, which raises the arm to horizontal before the head pitch is
        // added.
        holding.xRot = -1.5707964F + model.head.xRot;
        holding.yRot = model.head.yRot;
        holding.zRot = 0.0F;
        supporting.xRot = holding.xRot;
        // The 0.6 radian yaw offset changes sign with the side, so the left-held and right-held
        // poses mirror each other.
        supporting.yRot = model.head.yRot + (right ? 0.6F : -0.6F);
        supporting.zRot = 0.0F;
    }
}
