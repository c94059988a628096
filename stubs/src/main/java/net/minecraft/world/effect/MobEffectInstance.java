// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
	public static final int INFINITE_DURATION = -1;

	private final Holder<MobEffect> effect;
	private int duration;
	private int amplifier;
	private boolean ambient;
	private boolean visible;
	private boolean showIcon;

	public MobEffectInstance(Holder<MobEffect> effect) {
		this(effect, 0, 0);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration) {
		this(effect, duration, 0);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this(effect, duration, amplifier, false, true);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this(effect, duration, amplifier, ambient, visible, visible);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
	}

	public MobEffectInstance(MobEffectInstance other) {
		this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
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

	public boolean isVisible() {
		return this.visible;
	}

	public boolean showIcon() {
		return this.showIcon;
	}

	public boolean isInfiniteDuration() {
		return this.duration == INFINITE_DURATION;
	}

	public boolean is(Holder<MobEffect> effect) {
		return this.effect.is(effect);
	}

	public String getDescriptionId() {
		return this.effect.value().getDescriptionId();
	}

	// Takes the stronger amplifier, or the longer duration at the same amplifier. True when something changed.
	public boolean update(MobEffectInstance other) {
		boolean changed = false;
		if (other.amplifier > this.amplifier) {
			this.amplifier = other.amplifier;
			this.duration = other.duration;
			changed = true;
		} else if (other.amplifier == this.amplifier && this.isShorterDurationThan(other)) {
			this.duration = other.duration;
			changed = true;
		}
		if (other.ambient != this.ambient) {
			this.ambient = other.ambient;
			changed = true;
		}
		if (other.visible != this.visible) {
			this.visible = other.visible;
			changed = true;
		}
		if (other.showIcon != this.showIcon) {
			this.showIcon = other.showIcon;
			changed = true;
		}
		return changed;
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
		tag.putBoolean("ambient", this.ambient);
		tag.putBoolean("show_particles", this.visible);
		tag.putBoolean("show_icon", this.showIcon);
		return tag;
	}

	public static MobEffectInstance load(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		if (id == null) return null;
		return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(effect -> new MobEffectInstance(effect, tag.getInt("duration"), tag.getByte("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon"))).orElse(null);
	}

	@Override
	public int compareTo(MobEffectInstance other) {
		return Integer.compare(other.duration, this.duration);
	}

	@Override
	public String toString() {
		return this.getDescriptionId() + (this.amplifier > 0 ? " x " + (this.amplifier + 1) : "") + ", Duration: " + this.duration;
	}
}
