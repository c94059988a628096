// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

/**
 * Unlike the game's crossbow, nothing here loads or fires projectiles.
 */
public class CrossbowItem extends ProjectileWeaponItem {
	public CrossbowItem(Properties properties) {
		super(properties);
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.CROSSBOW;
	}
}
