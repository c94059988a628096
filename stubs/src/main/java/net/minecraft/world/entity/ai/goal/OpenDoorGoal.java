// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends DoorInteractGoal {
	private final boolean closeDoor;
	private int forgetTime;

	public OpenDoorGoal(Mob mob, boolean closeDoor) {
		super(mob);
		this.closeDoor = closeDoor;
	}

	@Override
	public boolean canContinueToUse() {
		return this.closeDoor && this.forgetTime > 0 && super.canContinueToUse();
	}

	@Override
	public void start() {
		super.start();
		this.forgetTime = 20;
		this.setOpen(true);
	}

	@Override
	public void stop() {
		if (this.closeDoor) this.setOpen(false);
	}

	@Override
	public void tick() {
		this.forgetTime--;
		super.tick();
	}
}
