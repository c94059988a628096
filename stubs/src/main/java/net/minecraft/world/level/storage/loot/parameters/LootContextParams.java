// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
	/**
	 * These keys carry no name, unlike the game's, where each holds a resource location.
	 */
	public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>();
	public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>();
	public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>();
	public static final LootContextParam<BlockEntity> BLOCK_ENTITY = new LootContextParam<>();
	public static final LootContextParam<BlockState> BLOCK_STATE = new LootContextParam<>();
	public static final LootContextParam<Float> EXPLOSION_RADIUS = new LootContextParam<>();
}
