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
	private long stateStart;

	public Armadillo(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MAX_HEALTH, 12.0).add(Attributes.MOVEMENT_SPEED, 0.14);
	}

	public ArmadilloState getState() {
		return this.state;
	}

	public void switchToState(ArmadilloState state) {
		this.state = state;
		this.stateStart = this.level().getGameTime();
	}

	public boolean shouldHideInShell() {
		return this.state.shouldHideInShell(this.level().getGameTime() - this.stateStart);
	}

	public enum ArmadilloState {
		IDLE("idle", false, 0, 0),
		ROLLING("rolling", true, 10, 1),
		SCARED("scared", true, 50, 2),
		UNROLLING("unrolling", true, 30, 3);

		private final String name;
		private final boolean isThreatened;
		private final int animationDuration;
		private final int id;

		ArmadilloState(String name, boolean isThreatened, int animationDuration, int id) {
			this.name = name;
			this.isThreatened = isThreatened;
			this.animationDuration = animationDuration;
			this.id = id;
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

		public boolean isThreatened() {
			return this.isThreatened;
		}

		public int animationDuration() {
			return this.animationDuration;
		}

		public int id() {
			return this.id;
		}

		public String getSerializedName() {
			return this.name;
		}
	}
}
