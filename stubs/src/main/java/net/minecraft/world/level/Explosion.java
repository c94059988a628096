// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Plain explosion: it marks the blocks within its radius whose blast resistance is below its radius, hurts and
 * pushes the entities within twice its radius (the nearer, the more; no line of sight), then breaks the marked
 * blocks, with their drops, when it may break blocks.
 */
public class Explosion {
	private final Level level;
	private final Entity source;
	private final double x;
	private final double y;
	private final double z;
	private final float radius;
	private final boolean breaksBlocks;
	private final List<BlockPos> toBlow = new ArrayList<>();

	public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
		this.level = level;
		this.source = source;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.breaksBlocks = breaksBlocks;
	}

	/** Marks the blocks, posts ExplosionEvent.Detonate with the entities in reach, then hurts and pushes them. */
	public void explode() {
		int reach = Mth.ceil(radius);
		int cx = Mth.floor(x), cy = Mth.floor(y), cz = Mth.floor(z);
		for (BlockPos pos : BlockPos.betweenClosed(cx - reach, cy - reach, cz - reach, cx + reach, cy + reach, cz + reach)) {
			BlockState state = level.getBlockState(pos);
			if (!state.isAir() && pos.getCenter().distanceTo(center()) <= radius && state.getBlock().getExplosionResistance() < radius) toBlow.add(pos.immutable());
		}
		double diameter = radius * 2.0;
		List<Entity> entities = level.getEntities(source, new AABB(x, y, z, x, y, z).inflate(diameter));
		NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
		DamageSource damage = level.damageSources().explosion(source, source instanceof LivingEntity ? source : null);
		for (Entity entity : entities) {
			Vec3 away = entity.position().subtract(center());
			double closeness = 1.0 - away.length() / diameter;
			if (closeness <= 0.0) continue;
			// Damage here rises in a straight line with closeness. For example, radius 3 at
			// distance 3 gives closeness 0.5 and 0.5*6*4 = 12. The game instead squares closeness
			// and scales it by how much of the entity the blast can see.
			entity.hurt(damage, (float) (closeness * diameter * 4.0));
			entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(closeness)));
		}
	}

	/**
	 * spawnParticles is ignored and no sound plays. In the game the flag chooses the explosion
	 * particle, and a client still plays the sound instead of returning at once.
	 */
	public void finalizeExplosion(boolean spawnParticles) {
		if (!breaksBlocks || level.isClientSide()) return;
		for (BlockPos pos : toBlow) {
			// The drops are rolled with the blast's radius, which the loot tables' survives_explosion reads.
			if (level instanceof ServerLevel server)
				level.getBlockState(pos).getDrops(new LootParams.Builder(server).withParameter(LootContextParams.ORIGIN, pos.getCenter())
						.withParameter(LootContextParams.TOOL, ItemStack.EMPTY).withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos))
						.withOptionalParameter(LootContextParams.THIS_ENTITY, source).withParameter(LootContextParams.EXPLOSION_RADIUS, radius))
						.forEach(drop -> Block.popResource(level, pos, drop));
			level.destroyBlock(pos, false, source);
		}
	}

	public Vec3 center() {
		return new Vec3(x, y, z);
	}

	public float radius() {
		return radius;
	}
}
