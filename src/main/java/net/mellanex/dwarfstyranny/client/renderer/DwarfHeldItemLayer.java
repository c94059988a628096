/*
 * Draws the items a dwarf holds, placed at the hands of any model that implements DwarfHandModel.
 * render picks the main arm, either forced or the entity's own, and draws the main-hand item.
 * During the gift gesture it then draws the reputation gift in the left hand and stops. Otherwise
 * it draws the off-hand item, or the gift in its place, in the other hand. renderItem walks the
 * model's arm chain, applies fixed rotations and per-side offsets, and wraps each item in its own
 * push/pop pair.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;

public final class DwarfHeldItemLayer<E extends Mob, M extends EntityModel<E>> extends RenderLayer<E, M> {
	private final ItemInHandRenderer itemRenderer;
	/**
	 * Null means each frame uses entity.getMainArm().
	 */
	private final HumanoidArm forcedMainArm;
	/**
	 * These offsets are applied after the two rotations in renderItem, so they act in the rotated
	 * item frame, not in model space.
	 */
	private final float rightX;
	private final float leftX;
	private final float y;
	private final float z;
	private final boolean renderOffhand;

	public DwarfHeldItemLayer(RenderLayerParent<E, M> parent, ItemInHandRenderer itemRenderer, HumanoidArm forcedMainArm, float rightX, float leftX, float y, float z, boolean renderOffhand) {
		super(parent);
		this.itemRenderer = itemRenderer;
		this.forcedMainArm = forcedMainArm;
		this.rightX = rightX;
		this.leftX = leftX;
		this.y = y;
		this.z = z;
		this.renderOffhand = renderOffhand;
	}

	@Override
	public void render(PoseStack stack, MultiBufferSource buffer, int packedLight, E entity, float animationPosition, float animationSpeed, float partialTick, float ageInTicks, float headYaw, float headPitch) {
		// Models without DwarfHandModel get no held items at all.
		if (!(this.getParentModel() instanceof DwarfHandModel model)) return;
		HumanoidArm side = this.forcedMainArm == null ? entity.getMainArm() : this.forcedMainArm;
		ItemStack mainHandItem = entity.getMainHandItem();
		// During the gift gesture the left hand is reserved for the reputation gift.
		boolean giftGesture = entity instanceof DwarfIdleMob dwarf && dwarf.getReputationGesture() >= DwarfGemRequestSystem.EAT_GEM;
		// While gesturing, a main-hand item on the left arm is skipped because that hand shows the
		// gift; a right-arm main item is still drawn.
		if (!mainHandItem.isEmpty() && !(giftGesture && side == HumanoidArm.LEFT)) {
			this.renderItem(entity, model, mainHandItem, side, stack, buffer, packedLight);
		}
		if (giftGesture) {
			ItemStack gift = ((DwarfIdleMob) entity).getReputationGift();
			if (!gift.isEmpty()) this.renderItem(entity, model, gift, HumanoidArm.LEFT, stack, buffer, packedLight);
			// Returning here skips the off-hand pass, so the gift is not drawn a second time.
			return;
		}
		if (!this.renderOffhand) return;
		ItemStack offHandItem = entity.getOffhandItem();
		// Outside the gesture, a non-empty gift takes the off-hand item's place.
		if (entity instanceof DwarfIdleMob dwarf && !dwarf.getReputationGift().isEmpty()) {
			offHandItem = dwarf.getReputationGift();
		}
		if (offHandItem.isEmpty()) return;
		// The off-hand always goes to the arm opposite the chosen main arm.
		HumanoidArm offSide = side == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
		this.renderItem(entity, model, offHandItem, offSide, stack, buffer, packedLight);
	}

	private void renderItem(E entity, DwarfHandModel model, ItemStack itemStack, HumanoidArm side, PoseStack stack, MultiBufferSource buffer, int packedLight) {
		stack.pushPose();
		// finally pops the pose even if item rendering throws, keeping the stack balanced for
		// later layers.
		try {
			model.translateToHand(stack, side);
			// X is rotated before Y, and the translate below comes after both; reordering moves
			// the item.
			stack.mulPose(Axis.XP.rotationDegrees(-90.0F));
			stack.mulPose(Axis.YP.rotationDegrees(180.0F));
			boolean left = side == HumanoidArm.LEFT;
			stack.translate(left ? this.leftX : this.rightX, this.y, this.z);
			ItemDisplayContext displayContext = left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
			this.itemRenderer.renderItem(entity, itemStack, displayContext, left, stack, buffer, packedLight);
		} finally {
			stack.popPose();
		}
	}
}
