// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

public record ClientInformation(HumanoidArm mainHand) {
	public static ClientInformation createDefault() {
		return new ClientInformation(HumanoidArm.RIGHT);
	}
}
