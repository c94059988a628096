// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class DoorInteractGoal extends Goal {
	protected Mob mob;
	protected BlockPos doorPos = BlockPos.ZERO;
	protected boolean hasDoor;
	private boolean passed;
	private float doorOpenDirX;
	private float doorOpenDirZ;

	public DoorInteractGoal(Mob mob) {
		this.mob = mob;
	}

	protected void setOpen(boolean open) {
		if (this.hasDoor) {
			BlockState state = this.mob.level().getBlockState(this.doorPos);
			if (state.getBlock() instanceof DoorBlock door) door.setOpen(this.mob, this.mob.level(), state, this.doorPos, open);
		}
	}

	// A wooden door on one of the next nodes of the mob's path (the stand-in has no wall collision to wait for).
	@Override
	public boolean canUse() {
		if (!(this.mob.getNavigation() instanceof GroundPathNavigation)) return false;
		Path path = this.mob.getNavigation().getPath();
		// The game also requires the navigation to be allowed to open doors, which this stub does
		// not ask.
		if (path == null || path.isDone()) return false;
		for (int i = 0; i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
			Node node = path.getNode(i);
			this.doorPos = new BlockPos(node.x, node.y + 1, node.z);
			if (this.mob.distanceToSqr(this.doorPos.getX(), this.mob.getY(), this.doorPos.getZ()) <= 2.25) {
				this.hasDoor = DoorBlock.isWoodenDoor(this.mob.level(), this.doorPos);
				if (this.hasDoor) return true;
			}
		}
		this.doorPos = this.mob.blockPosition().above();
		this.hasDoor = DoorBlock.isWoodenDoor(this.mob.level(), this.doorPos);
		return this.hasDoor;
	}

	@Override
	public boolean canContinueToUse() {
		return !this.passed;
	}

	@Override
	public void start() {
		this.passed = false;
		this.doorOpenDirX = (float) (this.doorPos.getX() + 0.5 - this.mob.getX());
		this.doorOpenDirZ = (float) (this.doorPos.getZ() + 0.5 - this.mob.getZ());
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		float dx = (float) (this.doorPos.getX() + 0.5 - this.mob.getX());
		float dz = (float) (this.doorPos.getZ() + 0.5 - this.mob.getZ());
		if (this.doorOpenDirX * dx + this.doorOpenDirZ * dz < 0.0F) this.passed = true;
	}
}
