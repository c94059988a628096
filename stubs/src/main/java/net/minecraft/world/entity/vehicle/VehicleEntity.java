// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
	private float damage;

	public VehicleEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	// Breaks (dropping its item) once hit hard enough; creative players break it at once.
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (this.level().isClientSide() || this.isRemoved()) return true;
		if (this.isInvulnerableTo(source)) return false;
		// Damage here is a plain field that never wears off, while the game's vehicles sync damage
		// that drops back over time.
		this.damage += amount * 10.0F;
		boolean creative = source.getEntity() instanceof Player player && player.getAbilities().instabuild;
		if (creative || this.damage > 40.0F) {
			this.ejectPassengers();
			if (!creative) this.spawnAtLocation(new ItemStack(this.getDropItem()));
			this.discard();
		}
		return true;
	}

	protected abstract Item getDropItem();

	@Override
	public boolean isPickable() {
		return !this.isRemoved();
	}
}
