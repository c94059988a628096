/*
 * Turns a single held crown into a one-second channelled summon that ends by spawning guards
 * beside the player. use starts a bow-style hold and plays the start sound. onUseTick works out
 * the elapsed ticks from the remaining count and uses them to stage rings, circling souls, side
 * pillars, tethers and heartbeats. finishUsingItem bursts particles, calls summonGuards and
 * consumes the crown outside creative. summonGuards puts one guard on each flank through
 * placeGuard, which tries three distances for a free spot, while spawnRing and spawnTether are the
 * particle helpers the tick effects share.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfGuardEntity;

public class BrokenCrownItem extends Item {
	/**
	 * Number of ticks the item must be held before finishUsingItem fires, which is one second at
	 * 20 ticks per second; the effect schedule in onUseTick (ticks 4, 6, 10, 12, 15 and 18) fits
	 * inside this window.
	 */
	private static final int USE_TIME = 20;
	/**
	 * Distance in blocks from the player to each flank where the side effects and guards appear;
	 * placeGuard tries it first and falls back to it.
	 */
	private static final double SUMMON_DISTANCE = 1.8;
	/**
	 * Entity id resolved in summonGuards; any created entity that is not a
	 * SkeletonDwarfGuardEntity is skipped.
	 */
	private static final ResourceLocation GUARD_TYPE = ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarf_guard");
	/**
	 * Sound ids resolved through the sound registry each time they are played.
	 */
	private static final ResourceLocation HEARTBEAT_SOUND = ResourceLocation.parse("entity.warden.heartbeat");
	private static final ResourceLocation FINAL_SOUND = ResourceLocation.parse("block.respawn_anchor.deplete");

	public BrokenCrownItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return USE_TIME;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BOW;
	}

	/**
	 * Always starts the hold and returns consume, so the summon depends only on holding for
	 * USE_TIME; the sound is played with a null player so every nearby player hears it, the user
	 * included.
	 */
	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		player.startUsingItem(hand);
		if (!level.isClientSide()) {
			level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_PREPARE_SUMMON,
					player.getSoundSource(), 1.1F, 0.65F);
		}
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
		if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
			// Remaining ticks count down from USE_TIME, so elapsed counts up from 0; for example,
			// 14 remaining gives elapsed 6 and progress 0.3.
			int elapsed = USE_TIME - remainingTicks;
			double progress = Math.min(1.0, elapsed / (double) USE_TIME);
			// A cos/sin pair of the yaw is horizontal and at right angles to the facing direction,
			// so multiplying it by side -1 and +1 lands on opposite flanks.
			double yaw = Math.toRadians(player.getYRot());
			double sideX = Math.cos(yaw);
			double sideZ = Math.sin(yaw);

			// On even ticks a 16-point ground ring is drawn; its radius grows from 1.1 toward 2.1
			// with progress and it turns 0.30 rad per tick.
			if ((elapsed & 1) == 0) {
				spawnRing(serverLevel, player.getX(), player.getY() + 0.08, player.getZ(), 1.1 + progress, 16,
						elapsed * 0.30, ParticleTypes.SOUL_FIRE_FLAME);
			}

			// Four souls a quarter turn apart circle at radius 0.55, and their height wraps every
			// 2 blocks; for example, i=1 at elapsed 10 gives (2.0+0.45)%2 = 0.45. Index 0 uses a
			// sculk soul so one strand stands out.
			for (int i = 0; i < 4; i++) {
				double angle = elapsed * 0.55 + i * Math.PI / 2.0;
				double height = (elapsed * 0.20 + i * 0.45) % 2.0;
				serverLevel.sendParticles(i == 0 ? ParticleTypes.SCULK_SOUL : ParticleTypes.SOUL,
						player.getX() + Math.cos(angle) * 0.55, player.getY() + 0.20 + height,
						player.getZ() + Math.sin(angle) * 0.55, 1, 0.01, 0.02, 0.01, 0.0);
			}

			// From tick 4, on even ticks, a smaller ring above the head turns the opposite way
			// because its rotation is negative.
			if (elapsed >= 4 && (elapsed & 1) == 0) {
				spawnRing(serverLevel, player.getX(), player.getY() + player.getBbHeight() + 0.35, player.getZ(),
						0.48, 10, -elapsed * 0.35, ParticleTypes.SCULK_SOUL);
			}

			// From tick 6, both flank points emit souls whose count grows with progress
			// (2+(int)(0.3*5) = 3 at tick 6); flames join from tick 12, and even ticks draw a
			// tether from the head.
			if (elapsed >= 6) {
				for (int side = -1; side <= 1; side += 2) {
					double x = player.getX() + sideX * side * SUMMON_DISTANCE;
					double z = player.getZ() + sideZ * side * SUMMON_DISTANCE;
					serverLevel.sendParticles(ParticleTypes.SOUL, x, player.getY() + 0.65, z,
							2 + (int) (progress * 5), 0.25, 0.5, 0.25, 0.025);
					if (elapsed >= 12) {
						serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, player.getY() + 0.70, z,
								2, 0.15, 0.45, 0.15, 0.02);
					}
					if ((elapsed & 1) == 0) {
						spawnTether(serverLevel, player, x, player.getY() + 0.70, z);
					}
				}
			}

			// Heartbeats play on four fixed ticks and get louder and higher as progress rises; for
			// example, tick 10 gives volume 0.65 and pitch 0.725.
			if (elapsed == 4 || elapsed == 10 || elapsed == 15 || elapsed == 18) {
				serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
						BuiltInRegistries.SOUND_EVENT.get(HEARTBEAT_SOUND), player.getSoundSource(),
						0.40F + (float) progress * 0.50F, 0.65F + (float) progress * 0.15F);
			}
		}
	}

	/**
	 * Effects, summon and consumption happen only on the server with a player user. The same stack
	 * is returned, so shrinking it is what removes the crown.
	 */
	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
			serverLevel.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1.0, player.getZ(),
					45, 1.2, 0.8, 1.2, 0.08);
			serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 0.8, player.getZ(),
					20, 0.8, 0.6, 0.8, 0.05);
			serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
					BuiltInRegistries.SOUND_EVENT.get(FINAL_SOUND), player.getSoundSource(), 1.4F, 0.60F);
			serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL,
					player.getSoundSource(), 1.4F, 0.65F);
			summonGuards(serverLevel, player);
			// Creative players keep the crown.
			if (!player.getAbilities().instabuild) {
				stack.shrink(1);
			}
		}
		return stack;
	}

	/**
	 * Makes one guard per side, -1 and then +1. Each guard is positioned, given the player as
	 * owner and set to half its max health before being added to the level.
	 */
	private void summonGuards(ServerLevel level, Player player) {
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(GUARD_TYPE);
		double yaw = Math.toRadians(player.getYRot());
		double sideX = Math.cos(yaw);
		double sideZ = Math.sin(yaw);

		for (int side = -1; side <= 1; side += 2) {
			Entity created = type.create(level);
			// That side is skipped when creation returns nothing or a different class, so zero,
			// one or two guards may appear.
			if (!(created instanceof SkeletonDwarfGuardEntity guard)) {
				continue;
			}

			placeGuard(level, player, guard, sideX * side, sideZ * side);
			guard.setOwner(player);
			guard.setHealth(guard.getMaxHealth() * 0.50F);
			level.addFreshEntity(guard);
			level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, guard.getX(), guard.getY() + 0.7,
					guard.getZ(), 30, 0.35, 0.6, 0.35, 0.04);
			level.sendParticles(ParticleTypes.SOUL, guard.getX(), guard.getY() + 0.7, guard.getZ(),
					20, 0.3, 0.5, 0.3, 0.04);
		}
	}

	/**
	 * Tries 1.8, 2.5 and then 3.2 blocks along the given direction and keeps the first position
	 * where the guard collides with nothing; if all three collide, it returns the guard to
	 * SUMMON_DISTANCE.
	 */
	private void placeGuard(ServerLevel level, Player player, SkeletonDwarfGuardEntity guard,
			double directionX, double directionZ) {
		for (double distance : new double[] { SUMMON_DISTANCE, 2.5, 3.2 }) {
			// The guard is moved before the check because noCollision tests its current bounding
			// box.
			guard.moveTo(player.getX() + directionX * distance, player.getY(),
					player.getZ() + directionZ * distance, player.getYRot(), 0.0F);
			if (level.noCollision(guard, guard.getBoundingBox())) {
				return;
			}
		}
		guard.moveTo(player.getX() + directionX * SUMMON_DISTANCE, player.getY(),
				player.getZ() + directionZ * SUMMON_DISTANCE, player.getYRot(), 0.0F);
	}

	/**
	 * Spaces the given number of particles evenly on a horizontal circle, offset by rotation; 16
	 * points, for example, sit 22.5 degrees apart.
	 */
	private void spawnRing(ServerLevel level, double x, double y, double z, double radius, int points,
			double rotation, ParticleOptions particle) {
		for (int i = 0; i < points; i++) {
			double angle = rotation + Math.PI * 2.0 * i / points;
			level.sendParticles(particle, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius,
					1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Draws seven particles on a straight line from just above the player's head to the end point,
	 * at fractions 0, 1/6 up to 1; indices 0, 3 and 6 are sculk souls and the rest are flames.
	 */
	private void spawnTether(ServerLevel level, Player player, double endX, double endY, double endZ) {
		double startX = player.getX();
		double startY = player.getY() + player.getBbHeight() + 0.20;
		double startZ = player.getZ();
		for (int i = 0; i <= 6; i++) {
			double progress = i / 6.0;
			level.sendParticles(i % 3 == 0 ? ParticleTypes.SCULK_SOUL : ParticleTypes.SOUL_FIRE_FLAME,
					startX + (endX - startX) * progress, startY + (endY - startY) * progress,
					startZ + (endZ - startZ) * progress, 1, 0.01, 0.01, 0.01, 0.0);
		}
	}
}
