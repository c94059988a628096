// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
	public static final int INFINITE_DURATION = -1;

	private final Holder<MobEffect> effect;
	private int duration;
	private int amplifier;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	// Nothing here draws particles or icons: ambient, visible and showIcon are not kept.
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this(effect, duration, amplifier);
	}

	public MobEffectInstance(MobEffectInstance other) {
		this(other.effect, other.duration, other.amplifier);
	}

	public Holder<MobEffect> getEffect() {
		return this.effect;
	}

	public int getDuration() {
		return this.duration;
	}

	public int getAmplifier() {
		return this.amplifier;
	}

	public boolean isInfiniteDuration() {
		return this.duration == INFINITE_DURATION;
	}

	// Takes the stronger amplifier, or the longer duration at the same amplifier. True when something changed.
	public boolean update(MobEffectInstance other) {
		// Here a stronger but shorter effect simply replaces the current one, and a weaker but
		// longer one is ignored. The game keeps the displaced or weaker effect hidden and resumes
		// it when the stronger one runs out.
		if (other.amplifier > this.amplifier || other.amplifier == this.amplifier && this.isShorterDurationThan(other)) {
			this.amplifier = other.amplifier;
			this.duration = other.duration;
			return true;
		}
		return false;
	}

	private boolean isShorterDurationThan(MobEffectInstance other) {
		return !this.isInfiniteDuration() && (this.duration < other.duration || other.isInfiniteDuration());
	}

	// Applies the effect's tick when due and counts the duration down; false once it has run out.
	public boolean tick(LivingEntity entity, Runnable onUpdate) {
		if (this.hasRemainingDuration()) {
			int tickDuration = this.isInfiniteDuration() ? entity.tickCount : this.duration;
			if (this.effect.value().shouldApplyEffectTickThisTick(tickDuration, this.amplifier) && !this.effect.value().applyEffectTick(entity, this.amplifier)) {
				entity.removeEffect(this.effect);
			}
			// This stub never runs onUpdate, while the game runs it when the duration reaches zero
			// and a hidden effect takes over.
			if (!this.isInfiniteDuration()) this.duration--;
		}
		return this.hasRemainingDuration();
	}

	private boolean hasRemainingDuration() {
		return this.isInfiniteDuration() || this.duration > 0;
	}

	public void onEffectStarted(LivingEntity entity) {
		this.effect.value().onEffectStarted(entity, this.amplifier);
	}

	public void onEffectAdded(LivingEntity entity) {
		this.effect.value().onEffectAdded(entity, this.amplifier);
	}

	public Tag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", this.effect.getRegisteredName());
		tag.putByte("amplifier", (byte) this.amplifier);
		tag.putInt("duration", this.duration);
		return tag;
	}

	public static MobEffectInstance load(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		if (id == null) return null;
		return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(effect -> new MobEffectInstance(effect, tag.getInt("duration"), tag.getByte("amplifier"))).orElse(null);
	}
}
