// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
	private final InteractionHand hand;
	private final BlockPos pos;
	/** What the interaction answers when a listener cancels it. */
	private InteractionResult cancellationResult = InteractionResult.PASS;

	protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
		super(player);
		this.hand = hand;
		this.pos = pos;
	}

	public InteractionHand getHand() {
		return hand;
	}

	public ItemStack getItemStack() {
		return getEntity().getItemInHand(hand);
	}

	public BlockPos getPos() {
		return pos;
	}

	public Level getLevel() {
		return getEntity().level();
	}

	public InteractionResult getCancellationResult() {
		return cancellationResult;
	}

	public void setCancellationResult(InteractionResult result) {
		this.cancellationResult = result;
	}

	// Right click on an entity at a point of its box; cancelling skips the other interactions.
	public static class EntityInteractSpecific extends PlayerInteractEvent {
		private final Entity target;

		/**
		 * No local hit position is taken; NeoForge's event has getLocalPos.
		 */
		public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
			super(player, hand, target.blockPosition());
			this.target = target;
		}

		public Entity getTarget() {
			return target;
		}
	}

	public static class EntityInteract extends PlayerInteractEvent {
		private final Entity target;

		public EntityInteract(Player player, InteractionHand hand, Entity target) {
			super(player, hand, target.blockPosition());
			this.target = target;
		}

		public Entity getTarget() {
			return target;
		}
	}

	public static class RightClickBlock extends PlayerInteractEvent {
		/**
		 * Takes no hit result, so there is no face and no use-block or use-item setting as
		 * NeoForge's event has.
		 */
		public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
			super(player, hand, pos);
		}
	}

	public static class RightClickItem extends PlayerInteractEvent {
		public RightClickItem(Player player, InteractionHand hand) {
			super(player, hand, player.blockPosition());
		}
	}

	// Left click on a block, posted when digging starts, stops or is aborted.
	public static class LeftClickBlock extends PlayerInteractEvent {
		private final Action action;

		public LeftClickBlock(Player player, BlockPos pos, Action action) {
			super(player, InteractionHand.MAIN_HAND, pos);
			this.action = action;
		}

		public Action getAction() {
			return action;
		}

		public enum Action {
			START,
			STOP,
			ABORT,
			CLIENT_HOLD
		}
	}
}
