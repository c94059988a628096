// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Posted when a level plays a sound; cancelling keeps it silent.
public abstract class PlayLevelSoundEvent extends Event implements ICancellableEvent {
	private final Level level;
	private final Holder<SoundEvent> sound;
	private final float volume;
	private final float pitch;

	/**
	 * The source argument is dropped here, while NeoForge's event keeps it and returns it from
	 * getSource.
	 */
	public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
		this.level = level;
		this.sound = sound;
		this.volume = volume;
		this.pitch = pitch;
	}

	public Level getLevel() {
		return level;
	}

	public Holder<SoundEvent> getSound() {
		return sound;
	}

	/**
	 * This always returns the volume given to the constructor. NeoForge's event has setNewVolume
	 * and setNewPitch, so listeners can change what is played; this stub has neither setter.
	 */
	public float getNewVolume() {
		return volume;
	}

	public float getNewPitch() {
		return pitch;
	}

	public static class AtEntity extends PlayLevelSoundEvent {
		private final Entity entity;

		public AtEntity(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
			super(entity.level(), sound, source, volume, pitch);
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}
	}

	public static class AtPosition extends PlayLevelSoundEvent {
		private final Vec3 position;

		public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
			super(level, sound, source, volume, pitch);
			this.position = position;
		}

		public Vec3 getPosition() {
			return position;
		}
	}
}
