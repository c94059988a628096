// The host's part, in place of the game's entity tracking and the client's entity packets: copies of the server's entities in the client level.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Each entity that joins the server's level gets a copy of the same type, id and UUID in the client level (the server
 * player's copy is the client's own player); after each server tick the copies take what changed, as the game's move,
 * motion, entity data, equipment and effect packets tell them; a removed entity's copy is removed. The server player
 * starts tracking each entity once its copy is there (NeoForge's StartTracking event). Entity events reach
 * the copies through the client's packets (see {@link ClientStart#receive}).
 */
final class ClientEntities {
	/** A copy, and what it was last told of its entity's place and motion, so that only changes are sent. */
	private static final class Tracked {
		final Entity copy;
		Vec3 position;
		Vec3 motion;
		float yRot;
		float xRot;
		float yHeadRot;

		Tracked(Entity copy) {
			this.copy = copy;
		}
	}

	private static final Map<Entity, Tracked> TRACKED = new LinkedHashMap<>();

	/** Copies what the server's level holds, then follows the entities that join and leave it. */
	static void start(Launcher host) {
		host.level.getAllEntities().forEach(ClientEntities::add);
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, event -> {
			if (event.getLevel() == host.level)
				add(event.getEntity());
		});
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityLeaveLevelEvent.class, event -> {
			Tracked tracked = event.getLevel() == host.level ? TRACKED.remove(event.getEntity()) : null;
			// The game's remove packet has only ids, and its client removes every copy as
			// DISCARDED; here the server entity's own reason is passed.
			if (tracked != null && tracked.copy != Minecraft.getInstance().player)
				Minecraft.getInstance().level.removeEntity(tracked.copy.getId(), Objects.requireNonNullElse(event.getEntity().getRemovalReason(), Entity.RemovalReason.DISCARDED));
		});
	}

	private static void add(Entity entity) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		Entity copy;
		if (isClientPlayer(entity)) {
			copy = minecraft.player;
		} else {
			copy = entity.getType().create(level);
			if (copy == null)
				return;
			// A projectile's spawn data is its owner's id, as the game sends it.
			copy.recreateFromPacket(new ClientboundAddEntityPacket(entity, entity instanceof Projectile projectile && projectile.getOwner() != null ? projectile.getOwner().getId() : 0));
		}
		if (level.getEntity(copy.getId()) != copy && !level.addFreshEntity(copy))
			return;
		copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
		entity.getEntityData().packDirty();
		Tracked tracked = new Tracked(copy);
		TRACKED.put(entity, tracked);
		update(entity, tracked);
		// The game tracks an entity, firing StartTracking, only while it is within the player's
		// tracking range; here every entity of the level is tracked once it joins, at any
		// distance.
		if (copy != minecraft.player)
			NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(minecraft.getConnection().serverPlayer(), entity));
	}

	/** What changed on the server since the last call reaches the copies, and the client's level takes the server's time. */
	static void sync(Launcher host) {
		ClientLevel level = Minecraft.getInstance().level;
		// The game sends the time every 20 ticks; here it is copied on each tick.
		level.setGameTime(host.level.getGameTime());
		level.setDayTime(host.level.getDayTime());
		new LinkedHashMap<>(TRACKED).forEach(ClientEntities::update);
	}

	private static void update(Entity entity, Tracked tracked) {
		Entity copy = tracked.copy;
		Vec3 position = entity.position();
		// In the game the client moves its own player and the server only corrects it by teleport;
		// here the server player's place, turn and motion overwrite it every tick.
		if (entity instanceof ServerPlayer player && copy == Minecraft.getInstance().player) {
			// The client's own player is where the server's player is: the host's server moves it.
			copy.setPos(position);
			copy.setYRot(entity.getYRot());
			copy.setXRot(entity.getXRot());
			copy.setYHeadRot(entity.getYHeadRot());
			copy.setDeltaMovement(entity.getDeltaMovement());
			copy.fallDistance = entity.fallDistance;
			copyAbilities(player.getAbilities(), Minecraft.getInstance().player.getAbilities());
			Minecraft.getInstance().gameMode.setLocalMode(player.gameMode.getGameModeForPlayer());
		} else {
			if (!position.equals(tracked.position) || entity.getYRot() != tracked.yRot || entity.getXRot() != tracked.xRot)
				copy.lerpTo(position.x, position.y, position.z, entity.getYRot(), entity.getXRot(), 3);
			if (entity.getYHeadRot() != tracked.yHeadRot)
				copy.setYHeadRot(entity.getYHeadRot());
			if (!entity.getDeltaMovement().equals(tracked.motion))
				copy.setDeltaMovement(entity.getDeltaMovement());
			if (entity instanceof LivingEntity living && copy instanceof LivingEntity copyLiving)
				for (EquipmentSlot slot : EquipmentSlot.values()) {
					ItemStack stack = living.getItemBySlot(slot);
					if (!ItemStack.matches(stack, copyLiving.getItemBySlot(slot)))
						copyLiving.setItemSlot(slot, stack.copy());
				}
		}
		tracked.position = position;
		tracked.motion = entity.getDeltaMovement();
		tracked.yRot = entity.getYRot();
		tracked.xRot = entity.getXRot();
		tracked.yHeadRot = entity.getYHeadRot();
		copy.setOnGround(entity.onGround());
		List<SynchedEntityData.DataValue<?>> changed = entity.getEntityData().packDirty();
		if (changed != null)
			copy.getEntityData().assignValues(changed);
		// Flags and name the game keeps in the entity's synced data.
		copy.setPose(entity.getPose());
		copy.setShiftKeyDown(entity.isShiftKeyDown());
		copy.setSprinting(entity.isSprinting());
		if (!Objects.equals(copy.getCustomName(), entity.getCustomName()))
			copy.setCustomName(entity.getCustomName());
		if (entity instanceof LivingEntity living && copy instanceof LivingEntity copyLiving)
			copyEffects(living, copyLiving);
	}

	/** The server player of this client (a respawned one keeps the id), whose copy is the client's own player. */
	private static boolean isClientPlayer(Entity entity) {
		return entity instanceof ServerPlayer && entity.getId() == Minecraft.getInstance().player.getId();
	}

	private static void copyEffects(LivingEntity from, LivingEntity to) {
		for (MobEffectInstance effect : List.copyOf(to.getActiveEffects()))
			if (!from.hasEffect(effect.getEffect()))
				to.removeEffectNoUpdate(effect.getEffect());
		for (MobEffectInstance effect : from.getActiveEffects()) {
			MobEffectInstance had = to.getEffect(effect.getEffect());
			if (had == null || had.getAmplifier() != effect.getAmplifier() || had.getDuration() != effect.getDuration())
				to.forceAddEffect(new MobEffectInstance(effect), null);
		}
	}

	/**
	 * The game's abilities packet carries invulnerable, flying, mayfly and instabuild plus walk
	 * and fly speed, but not mayBuild; here mayBuild is copied and the speeds are not.
	 */
	private static void copyAbilities(Abilities from, Abilities to) {
		to.invulnerable = from.invulnerable;
		to.flying = from.flying;
		to.mayfly = from.mayfly;
		to.instabuild = from.instabuild;
		to.mayBuild = from.mayBuild;
	}
}
