// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	private final Registry<DamageType> damageTypes;

	public DamageSources(RegistryAccess registryAccess) {
		this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
	}

	public DamageSource source(ResourceKey<DamageType> key) {
		return new DamageSource(this.damageTypes.getHolderOrThrow(key));
	}

	public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
		return new DamageSource(this.damageTypes.getHolderOrThrow(key), entity);
	}

	public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
		return new DamageSource(this.damageTypes.getHolderOrThrow(key), directEntity, causingEntity);
	}

	/**
	 * Each call here makes a new source, whereas the game builds its fixed-type sources once in
	 * the constructor and returns that same object every time.
	 */
	public DamageSource onFire() {
		return this.source(DamageTypes.ON_FIRE);
	}

	public DamageSource drown() {
		return this.source(DamageTypes.DROWN);
	}

	public DamageSource fall() {
		return this.source(DamageTypes.FALL);
	}

	public DamageSource generic() {
		return this.source(DamageTypes.GENERIC);
	}

	public DamageSource genericKill() {
		return this.source(DamageTypes.GENERIC_KILL);
	}

	public DamageSource magic() {
		return this.source(DamageTypes.MAGIC);
	}

	public DamageSource indirectMagic(Entity directEntity, Entity causingEntity) {
		return this.source(DamageTypes.INDIRECT_MAGIC, directEntity, causingEntity);
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return this.source(DamageTypes.MOB_ATTACK, mob);
	}

	public DamageSource playerAttack(Player player) {
		return this.source(DamageTypes.PLAYER_ATTACK, player);
	}

	public DamageSource arrow(Entity arrow, Entity owner) {
		return this.source(DamageTypes.ARROW, arrow, owner);
	}

	public DamageSource thrown(Entity projectile, Entity owner) {
		return this.source(DamageTypes.THROWN, projectile, owner);
	}

	public DamageSource spit(Entity spit, LivingEntity owner) {
		return this.source(DamageTypes.SPIT, spit, owner);
	}

	public DamageSource explosion(Entity directEntity, Entity causingEntity) {
		return this.source(causingEntity != null && directEntity != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, directEntity, causingEntity);
	}
}
