/*
 * Carries a gas tank and places a drill entity on the top of a block. Right-clicking the drill's
 * slot in a container loads, swaps or removes the tank, which is stored on the stack through
 * Flamethrower's tank helpers. The tooltip and durability bar show the fuel read from that stored
 * tank. useOn checks permissions, the surface and free space on both sides, then creates the
 * entity on the server only. It hands the stack's fuel to the entity and uses up the item unless
 * the player builds instantly.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

public class RCDrillItem extends Item {
	public RCDrillItem() {
		// Stacking is limited to one, which matches the count-of-one check in the tank swap.
		super(new Item.Properties().stacksTo(1));
	}

	/**
	 * Right-clicking the drill slot with a fuelled gas tank swaps it into the drill;
	 * with an empty cursor it takes the loaded tank out.
	 */
	@Override
	public boolean overrideOtherStackedOnMe(ItemStack drill, ItemStack carried, Slot slot, ClickAction action, Player player, SlotAccess access) {
		// Only a right-click on a single drill in a slot the player may change is handled.
		// Returning false leaves normal click handling in place.
		if (action != ClickAction.SECONDARY || drill.getCount() != 1 || !slot.allowModification(player))
			return false;
		ItemStack loaded = Flamethrower.loadedTank(drill);
		if (carried.isEmpty()) {
			// With an empty cursor, the loaded tank moves to the cursor. The drill is changed only
			// after the cursor accepts it.
			if (loaded.isEmpty() || !access.set(loaded))
				return false;
			Flamethrower.setLoadedTank(drill, ItemStack.EMPTY);
		} else if (carried.is(DwarfsTyrannyModItems.GAS_TANK.get()) && carried.getCount() == 1 && Flamethrower.remainingFuel(carried) > 0) {
			// The incoming tank is copied before the cursor is overwritten with the old tank,
			// which may be EMPTY. The drill gets its own stack, and the two are swapped.
			ItemStack toInsert = carried.copy();
			if (!access.set(loaded))
				return false;
			Flamethrower.setLoadedTank(drill, toInsert);
		} else {
			return false;
		}
		// Marks the slot as changed so the edited drill stack is saved, then plays the equip
		// sound.
		slot.setChanged();
		player.playSound(SoundEvents.ARMOR_EQUIP_IRON.value(), 0.6F, 1.2F);
		return true;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		ItemStack loaded = Flamethrower.loadedTank(stack);
		if (loaded.isEmpty()) {
			tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.no_tank").withStyle(ChatFormatting.GRAY));
		} else {
			// Shows the remaining fuel against a fixed total of 300.
			tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.fuel", Flamethrower.remainingFuel(loaded), 300).withStyle(ChatFormatting.LIGHT_PURPLE));
		}
		AdvancedTooltips.append(tooltip, "tooltip.dwarfs_tyranny.gas_weapon.tank");
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		// The bar appears only while a tank is loaded.
		return !Flamethrower.loadedTank(stack).isEmpty();
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		// Scales the 13-pixel bar by the fuel fraction. For example, a fraction of 0.5 gives 6.5,
		// which rounds to 7.
		return Math.round(13.0F * Flamethrower.displayedFuel(stack));
	}

	@Override
	public int getBarColor(ItemStack stack) {
		// A fixed purple bar colour.
		return 0xC480FF;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		BlockPos clickedPos = context.getClickedPos();
		// Placement needs a player clicking the top face who may build at that spot and use the
		// item on the block above.
		if (player == null || context.getClickedFace() != Direction.UP || !player.getAbilities().mayBuild
				|| !level.mayInteract(player, clickedPos)
				|| !player.mayUseItemAt(clickedPos.above(), Direction.UP, context.getItemInHand())) {
			return InteractionResult.FAIL;
		}

		VoxelShape collision = level.getBlockState(clickedPos).getCollisionShape(level, clickedPos);
		// A block with no collision shape has no surface to rest on, so placement fails.
		if (collision.isEmpty())
			return InteractionResult.FAIL;

		// Spawns just above the top of the block's actual shape, at the exact horizontal click
		// point. For example, a bottom slab at y 64 has max 0.5, which gives y 64.501.
		Vec3 spawn = new Vec3(context.getClickLocation().x, clickedPos.getY() + collision.max(Direction.Axis.Y) + 0.001D, context.getClickLocation().z);
		EntityType<RCDrillEntity> entityType = DwarfsTyrannyModEntities.RC_DRILL.get();
		AABB box = entityType.getDimensions().makeBoundingBox(spawn.x, spawn.y, spawn.z);
		// The entity's box must be inside the world border, clear of blocks and free of entities.
		// This check runs on both sides, so the client predicts the same outcome.
		if (!level.getWorldBorder().isWithinBounds(box) || !level.noCollision(null, box) || !level.getEntities(null, box).isEmpty())
			return InteractionResult.FAIL;

		if (!level.isClientSide) {
			RCDrillEntity drill = entityType.create(level);
			if (drill == null)
				return InteractionResult.FAIL;
			drill.moveTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0.0F);
			// The stack's fuel is handed to the drill before it is added to the world.
			drill.loadFuel(context.getItemInHand());
			if (!level.addFreshEntity(drill))
				return InteractionResult.FAIL;
			// The item is used up only when the player does not build instantly.
			if (!player.getAbilities().instabuild)
				context.getItemInHand().shrink(1);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}
}
