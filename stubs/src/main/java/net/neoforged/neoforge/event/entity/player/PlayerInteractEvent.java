// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
	private final InteractionHand hand;
	private final BlockPos pos;
	private final Direction face;

	protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
		super(player);
		this.hand = hand;
		this.pos = pos;
		this.face = face;
	}

	public InteractionHand getHand() {
		return hand;
	}

	public ItemStack getItemStack() {
		return hand == null ? ItemStack.EMPTY : getEntity().getItemInHand(hand);
	}

	public BlockPos getPos() {
		return pos;
	}

	public Direction getFace() {
		return face;
	}

	public Level getLevel() {
		return getEntity().level();
	}

	// Right click on an entity at a point of its box; cancelling skips the other interactions.
	public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
		private final Vec3 localPos;
		private final Entity target;
		private InteractionResult cancellationResult = InteractionResult.PASS;

		public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) {
			super(player, hand, target.blockPosition(), null);
			this.localPos = localPos;
			this.target = target;
		}

		public Vec3 getLocalPos() {
			return localPos;
		}

		public Entity getTarget() {
			return target;
		}

		public InteractionResult getCancellationResult() {
			return cancellationResult;
		}

		public void setCancellationResult(InteractionResult result) {
			this.cancellationResult = result;
		}
	}

	public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
		private final Entity target;
		private InteractionResult cancellationResult = InteractionResult.PASS;

		public EntityInteract(Player player, InteractionHand hand, Entity target) {
			super(player, hand, target.blockPosition(), null);
			this.target = target;
		}

		public Entity getTarget() {
			return target;
		}

		public InteractionResult getCancellationResult() {
			return cancellationResult;
		}

		public void setCancellationResult(InteractionResult result) {
			this.cancellationResult = result;
		}
	}

	public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
		private final BlockHitResult hitVec;
		private InteractionResult cancellationResult = InteractionResult.PASS;

		public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
			super(player, hand, pos, hitVec.getDirection());
			this.hitVec = hitVec;
		}

		public BlockHitResult getHitVec() {
			return hitVec;
		}

		public InteractionResult getCancellationResult() {
			return cancellationResult;
		}

		public void setCancellationResult(InteractionResult result) {
			this.cancellationResult = result;
		}
	}

	public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
		private InteractionResult cancellationResult = InteractionResult.PASS;

		public RightClickItem(Player player, InteractionHand hand) {
			super(player, hand, player.blockPosition(), null);
		}

		public InteractionResult getCancellationResult() {
			return cancellationResult;
		}

		public void setCancellationResult(InteractionResult result) {
			this.cancellationResult = result;
		}
	}

	// Left click on a block, posted when digging starts, stops or is aborted.
	public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
		private final Action action;

		public LeftClickBlock(Player player, BlockPos pos, Direction face, Action action) {
			super(player, InteractionHand.MAIN_HAND, pos, face);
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
