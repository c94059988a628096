// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;

public interface LevelAccessor extends EntityGetter, LevelReader, LevelWriter {
	LevelTicks<Block> getBlockTicks();

	default void scheduleTick(BlockPos pos, Block block, int delay) {
		// Schedules by due time alone, unlike the game, which also stores a priority and a
		// sub-tick order to rank ticks that fall due on the same game tick.
		getBlockTicks().schedule(pos, block, getGameTime() + delay);
	}

	long getGameTime();

	Difficulty getDifficulty();

	DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

	MinecraftServer getServer();

	RandomSource getRandom();

	void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

	void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

	void levelEvent(Player player, int type, BlockPos pos, int data);

	default void levelEvent(int type, BlockPos pos, int data) {
		levelEvent(null, type, pos, data);
	}

	void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context);

	void blockUpdated(BlockPos pos, Block block);
}
