// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Plain explosion: rays from the centre lose strength through air and each block's blast
 * resistance and mark the blocks they still reach; entities within twice the radius are hurt and
 * pushed by their distance (no line-of-sight exposure), then the marked blocks are destroyed.
 */
public class Explosion {
	private final Level level;
	private final Entity source;
	private final double x;
	private final double y;
	private final double z;
	private final float radius;
	private final boolean fire;
	private final BlockInteraction blockInteraction;
	private final DamageSource damageSource;
	private final List<BlockPos> toBlow = new ArrayList<>();

	public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
		this.level = level;
		this.source = source;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.fire = fire;
		this.blockInteraction = blockInteraction;
		this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, getIndirectSourceEntity());
	}

	public void explode() {
		Set<BlockPos> blown = new HashSet<>();
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				for (int k = 0; k < 16; k++) {
					if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
					Vec3 step = new Vec3(i / 15.0 * 2.0 - 1.0, j / 15.0 * 2.0 - 1.0, k / 15.0 * 2.0 - 1.0).normalize().scale(0.3);
					float strength = radius * (0.7F + level.getRandom().nextFloat() * 0.6F);
					double px = x, py = y, pz = z;
					for (; strength > 0.0F; strength -= 0.22500001F) {
						BlockPos pos = BlockPos.containing(px, py, pz);
						if (level.isOutsideBuildHeight(pos)) break;
						BlockState state = level.getBlockState(pos);
						if (!state.isAir()) strength -= (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
						if (strength > 0.0F && !state.isAir()) blown.add(pos);
						px += step.x;
						py += step.y;
						pz += step.z;
					}
				}
			}
		}
		toBlow.addAll(blown);
		float diameter = radius * 2.0F;
		Vec3 center = center();
		List<Entity> entities = level.getEntities(source, new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1));
		NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
		for (Entity entity : entities) {
			double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
			if (distance > 1.0) continue;
			Vec3 push = new Vec3(entity.getX() - x, (entity instanceof LivingEntity ? entity.getEyeY() : entity.getY()) - y, entity.getZ() - z);
			if (push.length() == 0.0) continue;
			push = push.normalize();
			double impact = 1.0 - distance;
			entity.hurt(damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0)));
			Vec3 knockback = push.scale(impact);
			entity.setDeltaMovement(entity.getDeltaMovement().add(knockback));
		}
	}

	public void finalizeExplosion(boolean spawnParticles) {
		if (!interactsWithBlocks() || level.isClientSide()) return;
		for (BlockPos pos : toBlow) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir()) continue;
			boolean drop = blockInteraction == BlockInteraction.DESTROY || level.getRandom().nextFloat() <= 1.0F / radius;
			if (drop) Block.dropResources(state, level, pos, level.getBlockEntity(pos), source, ItemStack.EMPTY);
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}

	public boolean interactsWithBlocks() {
		return blockInteraction != BlockInteraction.KEEP;
	}

	public Vec3 center() {
		return new Vec3(x, y, z);
	}

	public float radius() {
		return radius;
	}

	public boolean fire() {
		return fire;
	}

	public List<BlockPos> getToBlow() {
		return toBlow;
	}

	public LivingEntity getIndirectSourceEntity() {
		return source instanceof LivingEntity living ? living : null;
	}

	public enum BlockInteraction {
		KEEP,
		DESTROY,
		DESTROY_WITH_DECAY,
		TRIGGER_BLOCK
	}
}
