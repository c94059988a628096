/*
 * A stationary training dummy that takes hits, returns to full health after each one, and reports
 * the damage to tracking clients. On the server, actuallyHurt reads the final damage, awards an
 * advancement through the source entity, and sends a payload with the horizontal hit direction.
 * receiveHit takes the same values and records a recoil vector in the mannequin's local frame and
 * a timed damage number. A shift-use by a player who may build removes the mannequin and returns
 * its item.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModTabs;
import net.mellanex.dwarfstyranny.network.TrainingMannequinHitPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public class TrainingMannequinEntity extends Mob {
	/**
	 * startTick is the mannequin's tickCount when the number appeared; tick uses it for the
	 * 24-tick expiry.
	 */
	public record DamageNumber(float damage, int startTick) {
	}

	public final List<DamageNumber> damageNumbers = new ArrayList<>();
	/**
	 * Starts 100 ticks before tick 0, so no hit counts as recent at spawn.
	 */
	public int lastHitTick = -100;
	public float recoilX;
	public float recoilZ;

	public TrainingMannequinEntity(EntityType<? extends TrainingMannequinEntity> type, Level level) {
		super(type, level);
		// No AI and 0 movement speed keep the mannequin in place; knockback resistance 1.0 and the
		// empty knockback override stop it being pushed.
		this.setNoAi(true);
		this.setPersistenceRequired();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1024.0).add(Attributes.MOVEMENT_SPEED, 0.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(DwarfsTyrannyModEntities.TRAINING_MANNEQUIN.get(), createAttributes().build());
	}

	@SubscribeEvent
	public static void buildCreativeTab(BuildCreativeModeTabContentsEvent event) {
		if (event.getTab() == DwarfsTyrannyModTabs.DWARFS_TYRANNY.get()) {
			event.insertAfter(new ItemStack(DwarfsTyrannyModItems.MYTHRIL_HOE.get()),
					new ItemStack(DwarfsTyrannyModItems.TRAINING_MANNEQUIN.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		}
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// NaN, infinite, zero and negative amounts are rejected before any damage handling runs.
		if (!Float.isFinite(amount) || amount <= 0.0F) return false;
		return super.hurt(source, amount);
	}

	@Override
	protected void actuallyHurt(DamageSource source, float amount) {
		super.actuallyHurt(source, amount);
		// getNewDamage is read from the damage container after super has applied reductions, so
		// armor and effects are already counted.
		float damageTaken = this.damageContainers.peek().getNewDamage();
		// The mannequin never dies; it only reports the damage it took
		this.setHealth(getMaxHealth());
		// Hits reduced to zero send no payload and give no advancement.
		if (damageTaken <= 0.0F || !Float.isFinite(damageTaken)) return;
		ModAdvancements.award(source.getEntity(), "practice_makes_perfect");

		Vec3 sourcePos = source.getSourcePosition();
		// The direction runs from the source toward the mannequin, flattened and normalized. If
		// the source position is missing or coincides with the mannequin, the length falls below
		// 1e-6 and the direct entity's motion is used instead.
		Vec3 direction = sourcePos == null ? Vec3.ZERO : this.position().subtract(sourcePos).multiply(1, 0, 1).normalize();
		if (direction.lengthSqr() < 1.0E-6 && source.getDirectEntity() != null)
			direction = source.getDirectEntity().getDeltaMovement().multiply(1, 0, 1).normalize();
		PacketDistributor.sendToPlayersTrackingEntity(this, new TrainingMannequinHitPayload(this.getId(), damageTaken, (float) direction.x, (float) direction.z));
	}

	public void receiveHit(float damage, float x, float z) {
		this.lastHitTick = this.tickCount;
		double yaw = Math.toRadians(this.getYRot());
		// Rotates the world direction by the yaw. At yaw 0, recoilX = z and recoilZ = x; at yaw
		// 90, recoilX = -x and recoilZ = z.
		this.recoilX = (float) (-x * Math.sin(yaw) + z * Math.cos(yaw));
		this.recoilZ = (float) (x * Math.cos(yaw) + z * Math.sin(yaw));
		// At most 32 numbers are kept; the oldest is dropped first.
		if (this.damageNumbers.size() >= 32) this.damageNumbers.removeFirst();
		this.damageNumbers.add(new DamageNumber(damage, this.tickCount));
	}

	@Override
	public void tick() {
		// Horizontal motion is cleared before the physics step, while vertical motion is kept so
		// the mannequin still falls.
		this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
		super.tick();
		// For example, a number created at tick 10 is removed at tick 34.
		this.damageNumbers.removeIf(number -> this.tickCount - number.startTick() >= 24);
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public void knockback(double strength, double x, double z) {
	}

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	public ItemStack getPickResult() {
		return new ItemStack(DwarfsTyrannyModItems.TRAINING_MANNEQUIN.get());
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (player.isShiftKeyDown() && player.getAbilities().mayBuild) {
			if (!this.level().isClientSide) {
				ItemStack item = this.getPickResult();
				// A creative player who already holds the item gets no copy. Otherwise the item
				// goes to the inventory, or is dropped if the inventory is full.
				if (!player.getAbilities().instabuild || !player.getInventory().contains(item))
					if (!player.getInventory().add(item))
						player.drop(item, false);
				this.discard();
			}
			// Both sides report success, while the discard and the item return happen only on the
			// server.
			return InteractionResult.sidedSuccess(this.level().isClientSide);
		}
		return InteractionResult.PASS;
	}
}
