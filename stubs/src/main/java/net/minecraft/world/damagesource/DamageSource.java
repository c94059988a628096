// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
	private final Holder<DamageType> type;
	private final Entity causingEntity;
	private final Entity directEntity;
	private final Vec3 damageSourcePosition;

	public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
		this.type = type;
		this.causingEntity = causingEntity;
		this.directEntity = directEntity;
		this.damageSourcePosition = damageSourcePosition;
	}

	public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
		this(type, directEntity, causingEntity, null);
	}

	public DamageSource(Holder<DamageType> type, Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(Holder<DamageType> type) {
		this(type, null, null, null);
	}

	public Entity getDirectEntity() {
		return this.directEntity;
	}

	public Entity getEntity() {
		return this.causingEntity;
	}

	public Vec3 getSourcePosition() {
		if (this.damageSourcePosition != null) return this.damageSourcePosition;
		return this.directEntity != null ? this.directEntity.position() : null;
	}

	public boolean is(TagKey<DamageType> tag) {
		return this.type.is(tag);
	}

	public boolean is(ResourceKey<DamageType> key) {
		return this.type.is(key);
	}
}
