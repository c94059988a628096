// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

/**
 * No projectile methods here, unlike the game's class, which declares abstract ones for the
 * supported ammunition and the default range.
 */
public abstract class ProjectileWeaponItem extends Item {
	public ProjectileWeaponItem(Properties properties) {
		super(properties);
	}
}
