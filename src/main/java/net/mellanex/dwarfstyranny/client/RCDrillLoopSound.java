/*
 * A looping wheel sound that follows an RC drill while it moves. It holds the drill weakly, so the
 * sound never keeps a removed entity alive. Each refresh call opens a two-tick window. Each tick,
 * the sound tracks the drill's position, raises the volume by 0.08 per tick up to 0.5 inside the
 * window, and lowers it by 0.08 outside it. The sound stops once silent, or at once if the drill
 * is gone or in another level.
 */
package net.mellanex.dwarfstyranny.client;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

final class RCDrillLoopSound extends AbstractTickableSoundInstance
{
	private final WeakReference<RCDrillEntity> vehicle;
	private int until;

	RCDrillLoopSound(RCDrillEntity drill)
	{
		super(DwarfsTyrannyModSounds.RC_WHEEL.get(), SoundSource.NEUTRAL, RandomSource.create());
		vehicle = new WeakReference<>(drill);
		looping = true;
		delay = 0;
		// The sound starts at zero volume and fades in; canStartSilent lets it play despite this.
		volume = 0F;
		x = drill.getX();
		y = drill.getY();
		z = drill.getZ();
		refresh();
	}

	void refresh()
	{
		RCDrillEntity drill = vehicle.get();
		// The window is measured in the drill's own tickCount, so callers must keep refreshing
		// while movement continues.
		if (drill != null) until = drill.tickCount + 2;
	}

	@Override public boolean canStartSilent() { return true; }

	@Override public void tick()
	{
		RCDrillEntity drill = vehicle.get();
		if (drill == null || drill.isRemoved() || Minecraft.getInstance().level != drill.level())
		{
			stop();
			return;
		}
		x = drill.getX();
		y = drill.getY();
		z = drill.getZ();
		boolean moving = drill.tickCount <= until;
		volume = moving ? Math.min(0.5F, volume + 0.08F) : Math.max(0F, volume - 0.08F);
		if (!moving && volume == 0F) stop();
	}
}
