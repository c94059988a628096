/*
 * Places a training mannequin entity on the floor in front of the clicked face, turned to a
 * quarter turn facing the placer. The item wraps the use in a block placement context to find the
 * target cell, then checks for a sturdy floor, build permission, and that no blocks or entities
 * are in the way. The entity is created and the stack reduced on the server only, while both sides
 * return the same success result.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

public class TrainingMannequinItem extends Item {
	public TrainingMannequinItem() {
		super(new Item.Properties().stacksTo(16));
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// Using the item on the underside of a block is refused.
		if (context.getClickedFace() == Direction.DOWN)
			return InteractionResult.FAIL;
		BlockPlaceContext placementContext = new BlockPlaceContext(context);
		Level level = context.getLevel();
		// The placement context chooses the cell: the clicked block if it can be replaced, or
		// otherwise the neighbour on the clicked face.
		BlockPos blockPos = placementContext.getClickedPos();
		ItemStack itemStack = context.getItemInHand();
		Vec3 vec3 = Vec3.atBottomCenterOf(blockPos);
		Player player = context.getPlayer();

		// The cell must be placeable, and the block below must have a sturdy top face.
		if (!placementContext.canPlace() || !level.getBlockState(blockPos.below()).isFaceSturdy(level, blockPos.below(), Direction.UP))
			return InteractionResult.FAIL;
		// A null player skips the permission checks.
		if (player != null && (!player.getAbilities().mayBuild || !player.mayUseItemAt(blockPos, context.getClickedFace(), itemStack)))
			return InteractionResult.FAIL;

		EntityType<TrainingMannequinEntity> type = DwarfsTyrannyModEntities.TRAINING_MANNEQUIN.get();
		AABB aabb = type.getDimensions().makeBoundingBox(vec3.x, vec3.y, vec3.z);
		// The mannequin's box at the floor centre must be clear of blocks and entities.
		if (!level.noCollision(null, aabb) || !level.getEntities(null, aabb).isEmpty())
			return InteractionResult.FAIL;

		if (!level.isClientSide) {
			TrainingMannequinEntity mannequin = type.create(level);
			if (mannequin == null)
				return InteractionResult.FAIL;
			// Snap the facing to the nearest quarter turn toward the placer
			float yaw = (float) (Mth.floor((Mth.wrapDegrees(context.getRotation() - 180.0F) + 45.0F) / 90.0F) * 90);
			// For example, a rotation of 30 wraps to -150, plus 45 gives -105, divided by 90 is
			// -1.17, which floors to -2, giving a yaw of -180.
			mannequin.moveTo(vec3.x, vec3.y, vec3.z, yaw, 0.0F);
			mannequin.setYBodyRot(yaw);
			mannequin.setYHeadRot(yaw);
			if (!level.addFreshEntity(mannequin))
				return InteractionResult.FAIL;
			// The sound is played for all nearby players, including the placer.
			level.playSound(null, blockPos, SoundEvents.ARMOR_STAND_PLACE, SoundSource.BLOCKS, 0.75F, 0.8F);
			mannequin.gameEvent(GameEvent.ENTITY_PLACE, player);
			// The stack is reduced unless a player who builds instantly placed the mannequin.
			if (player == null || !player.getAbilities().instabuild)
				itemStack.shrink(1);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}
}
