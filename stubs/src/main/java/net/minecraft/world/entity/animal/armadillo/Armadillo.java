// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.animal.armadillo;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Armadillo extends Animal {
	public final AnimationState rollOutAnimationState = new AnimationState();
	public final AnimationState rollUpAnimationState = new AnimationState();
	public final AnimationState peekAnimationState = new AnimationState();
	private ArmadilloState state = ArmadilloState.IDLE;

	public Armadillo(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MAX_HEALTH, 12.0).add(Attributes.MOVEMENT_SPEED, 0.14);
	}

	public ArmadilloState getState() {
		return this.state;
	}

	/**
	 * In this stub the state is a plain field: nothing syncs it to clients or starts the animation
	 * states, as the game's armadillo does.
	 */
	public void switchToState(ArmadilloState state) {
		this.state = state;
	}

	public enum ArmadilloState {
		IDLE(0),
		ROLLING(10),
		SCARED(50),
		UNROLLING(30);

		private final int animationDuration;

		ArmadilloState(int animationDuration) {
			this.animationDuration = animationDuration;
		}

		// Rolling hides the body after 5 ticks; unrolling shows it again after 26.
		public boolean shouldHideInShell(long inStateTicks) {
			return switch (this) {
				case IDLE -> false;
				case ROLLING -> inStateTicks > 5L;
				case SCARED -> true;
				case UNROLLING -> inStateTicks < 26L;
			};
		}

		public int animationDuration() {
			return this.animationDuration;
		}
	}
}
