// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.entity.vehicle.AbstractMinecart;

// Stand-in: placing the cart on a rail is left to the blocks that handle minecart items.
public class MinecartItem extends Item {
	final AbstractMinecart.Type type;

	public MinecartItem(AbstractMinecart.Type type, Properties properties) {
		super(properties);
		this.type = type;
	}
}
