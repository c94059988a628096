// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
	private final EntityType<?> defaultType;
	private final int backgroundColor;
	private final int highlightColor;

	public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
		super(properties);
		this.defaultType = defaultType;
		this.backgroundColor = backgroundColor;
		this.highlightColor = highlightColor;
	}

	protected EntityType<?> getDefaultType() {
		return defaultType;
	}

	public EntityType<?> getType(ItemStack stack) {
		// Ignores the stack; the game reads an entity id from the stack's entity data and falls
		// back to the default type only when there is none.
		return getDefaultType();
	}

	public int getColor(int tintIndex) {
		return tintIndex == 0 ? backgroundColor : highlightColor;
	}

	/** Spawns the egg's entity on the clicked face (or in the clicked block when it has no collision). */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		// Clicking a spawner does not change its mob here, unlike the game's spawn egg.
		if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
		ItemStack stack = context.getItemInHand();
		BlockPos clicked = context.getClickedPos();
		BlockPos pos = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(context.getClickedFace());
		if (getType(stack).spawn(level, stack, context.getPlayer(), pos, MobSpawnType.SPAWN_EGG, true, false) != null) stack.shrink(1);
		return InteractionResult.CONSUME;
	}
}
