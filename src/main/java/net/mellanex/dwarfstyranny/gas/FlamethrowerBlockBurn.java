/*
 * Tracks blocks set alight by the flamethrower in each server level. ignite records a new burn or
 * refreshes one already running. After each level tick, every burn is counted down and resent to
 * players within 64 blocks. When time runs out on an unchanged block in the burnable tag, that
 * block is destroyed without drops. A burn ends early if its block changes or its chunk is not
 * loaded, and a level's map is dropped when it is empty or the level unloads.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.network.FlamethrowerBlockBurnPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class FlamethrowerBlockBurn {
	public static final int FRAME_TICKS = 8;
	public static final int DURATION = 24;
	public static final TagKey<Block> BURNABLE = TagKey.create(Registries.BLOCK,
			ResourceLocation.parse("dwarfs_tyranny:flamethrower_burnable"));

	/**
	 * The state is the block state seen at ignition and is compared by identity to detect changes.
	 * Exposure counts contact ticks, capped at 12.
	 */
	private static final class Burn {
		final BlockState state;
		final long started;
		long ends;
		long lastContact;
		int exposure = 1;

		Burn(BlockState state, long start) {
			this.state = state;
			lastContact = start;
			started = start;
			ends = start + DURATION;
		}
	}

	/**
	 * Holds at most 512 burns per level; ignite enforces the cap.
	 */
	private static final Map<ServerLevel, Map<BlockPos, Burn>> ACTIVE = new HashMap<>();

	/**
	 * Returns true only when a new burn starts. A repeat hit on an unchanged block raises
	 * exposure. For blocks outside the tag, a repeat hit also pushes the end to now + 24. Burnable
	 * blocks keep their first end tick, so they fall 24 ticks after first contact. A stale entry
	 * for a changed block stays until tick removes it.
	 */
	public static boolean ignite(ServerLevel level, BlockPos pos) {
		Map<BlockPos, Burn> active = ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>());
		long now = level.getGameTime();
		Burn existing = active.get(pos);
		// Repeated contact within the same tick counts once.
		if (existing != null) {
			if (existing.state != level.getBlockState(pos) || existing.lastContact == now) return false;
			existing.lastContact = now;
			existing.exposure = Math.min(12, existing.exposure + 1);
			// Blocks that don't burn away keep burning while the flame touches them.
			if (!existing.state.is(BURNABLE)) existing.ends = now + DURATION;
			return false;
		}
		if (active.size() >= 512) return false;
		Burn burn = new Burn(level.getBlockState(pos), now);
		active.put(pos.immutable(), burn);
		sync(level, pos, burn, DURATION);
		return true;
	}

	/**
	 * Sends the raw block state id, the ticks left, the ticks elapsed capped at 24, and the
	 * exposure. A remaining of 0 is sent when the burn ends.
	 */
	private static void sync(ServerLevel level, BlockPos pos, Burn burn, int remaining) {
		PacketDistributor.sendToPlayersNear(level, null,
				pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 64.0D,
				new FlamethrowerBlockBurnPayload(pos, Block.getId(burn.state), remaining,
						(int) Math.min(DURATION, level.getGameTime() - burn.started), burn.exposure));
	}

	@SubscribeEvent
	public static void tick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		Map<BlockPos, Burn> active = ACTIVE.get(level);
		if (active == null) return;
		Iterator<Map.Entry<BlockPos, Burn>> entries = active.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<BlockPos, Burn> entry = entries.next();
			BlockPos pos = entry.getKey();
			Burn burn = entry.getValue();
			// For a burn ignited at tick 100 and never refreshed, remaining is 4 at tick 120 and 0
			// at tick 124, which ends the entry.
			int remaining = (int) (burn.ends - level.getGameTime());
			boolean unchanged = level.hasChunkAt(pos) && level.getBlockState(pos) == burn.state;
			// Removal goes through the iterator so the map can change during the loop. Only a
			// still-unchanged burnable block is destroyed; a changed or unloaded block simply
			// stops burning.
			if (!unchanged || remaining <= 0) {
				entries.remove();
				sync(level, pos, burn, 0);
				if (unchanged && burn.state.is(BURNABLE))
					level.destroyBlock(pos, false);
			} else {
				// Resend the burn state to nearby players every four ticks.
				if (level.getGameTime() % 4L == 0L) sync(level, pos, burn, remaining);
			}
		}
		// Dropping empty maps lets levels with no burns return early on the next tick.
		if (active.isEmpty()) ACTIVE.remove(level);
	}

	@SubscribeEvent
	public static void unload(LevelEvent.Unload event) {
		ACTIVE.remove(event.getLevel());
	}
}
