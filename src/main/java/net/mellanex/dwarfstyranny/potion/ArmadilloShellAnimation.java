/*
 * Turns a wants-shell flag and a tick count into armadillo animation states: a change in the flag
 * starts ROLLING or UNROLLING at that tick. Once that state's animationDuration has passed it
 * settles into SCARED or IDLE, and hidesBody asks the current state using the ticks elapsed since
 * it began.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.entity.animal.armadillo.Armadillo.ArmadilloState;

public final class ArmadilloShellAnimation {
	private ArmadilloState state = ArmadilloState.IDLE;
	private int started;
	private boolean curled;

	public ArmadilloState update(boolean wantsShell, int tick) {
		if (wantsShell != curled) {
			this.state = wantsShell ? ArmadilloState.ROLLING : ArmadilloState.UNROLLING;
			this.started = tick;
			this.curled = wantsShell;
		} else if (this.state == ArmadilloState.ROLLING && tick - this.started >= this.state.animationDuration()) {
			this.state = ArmadilloState.SCARED;
			this.started = tick;
		} else if (this.state == ArmadilloState.UNROLLING && tick - this.started >= this.state.animationDuration()) {
			this.state = ArmadilloState.IDLE;
			this.started = tick;
		}
		return this.state;
	}

	public boolean hidesBody(int tick) {
		return this.state.shouldHideInShell(tick - this.started);
	}
}
