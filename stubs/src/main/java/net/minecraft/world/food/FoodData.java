// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;
	private float exhaustionLevel;
	private int tickTimer;

	public void eat(int nutrition, float saturation) {
		this.foodLevel = Mth.clamp(nutrition + this.foodLevel, 0, 20);
		this.saturationLevel = Mth.clamp(saturation + this.saturationLevel, 0.0F, this.foodLevel);
	}

	public void eat(FoodProperties food) {
		this.eat(food.nutrition(), food.saturation());
	}

	public void addExhaustion(float exhaustion) {
		this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
	}

	// Plain hunger: exhaustion eats saturation, then food; a well-fed hurt player heals 1 every 80 ticks.
	public void tick(Player player) {
		if (this.exhaustionLevel > 4.0F) {
			this.exhaustionLevel -= 4.0F;
			if (this.saturationLevel > 0.0F) this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
			else this.foodLevel = Math.max(this.foodLevel - 1, 0);
		}
		// Unlike the game, there is no fast healing from saturation, no starvation damage and no
		// check of the natural-regeneration rule.
		if (this.foodLevel >= 18 && player.getHealth() > 0.0F && player.getHealth() < player.getMaxHealth()) {
			if (++this.tickTimer >= 80) {
				player.heal(1.0F);
				this.addExhaustion(6.0F);
				this.tickTimer = 0;
			}
		} else {
			this.tickTimer = 0;
		}
	}

	public boolean needsFood() {
		return this.foodLevel < 20;
	}

	/**
	 * The game also saves and reads foodTickTimer, but this stub never stores the timer.
	 */
	public void readAdditionalSaveData(CompoundTag tag) {
		if (tag.contains("foodLevel", 99)) {
			this.foodLevel = tag.getInt("foodLevel");
			this.saturationLevel = tag.getFloat("foodSaturationLevel");
			this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
		}
	}

	public void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("foodLevel", this.foodLevel);
		tag.putFloat("foodSaturationLevel", this.saturationLevel);
		tag.putFloat("foodExhaustionLevel", this.exhaustionLevel);
	}
}
