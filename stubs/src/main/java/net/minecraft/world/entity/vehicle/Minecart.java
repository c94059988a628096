// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Minecart extends AbstractMinecart {
	private final Type type;

	public Minecart(EntityType<?> type, Level level) {
		super(type, level);
		this.type = Type.RIDEABLE;
	}

	Minecart(Level level, double x, double y, double z, Type type) {
		super(EntityType.MINECART, level, x, y, z);
		this.type = type;
	}

	@Override
	protected Item getDropItem() {
		// The game's Minecart always drops a plain minecart, since each other kind is its own
		// class there.
		return switch (this.type) {
			case CHEST -> Items.CHEST_MINECART;
			case FURNACE -> Items.FURNACE_MINECART;
			case TNT -> Items.TNT_MINECART;
			case HOPPER -> Items.HOPPER_MINECART;
			case COMMAND_BLOCK -> Items.COMMAND_BLOCK_MINECART;
			default -> Items.MINECART;
		};
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		if (this.type != Type.RIDEABLE || player.isSecondaryUseActive() || this.isVehicle()) return InteractionResult.PASS;
		if (!this.level().isClientSide()) return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
		return InteractionResult.SUCCESS;
	}
}
