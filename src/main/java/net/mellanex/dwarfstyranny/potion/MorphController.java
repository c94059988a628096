/*
 * Decides which morph form a player has and hooks that into tick and size events. effectForm reads
 * effects alone and feeds health on the server. visibleForm also reads synced attachments so the
 * client agrees, and armadillo always outranks fish. Fish ticking runs at normal priority and the
 * armadillo and health handlers at LOWEST. The SIZES weak map remembers the last applied state per
 * player, so refreshDimensions is only called when that state changes.
 */
package net.mellanex.dwarfstyranny.potion;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class MorphController {
	public enum Form {
		/**
		 * A maximum health of 0 means no override; MorphHealthEvents then removes its modifier.
		 */
		NONE(0),
		FISH(6),
		ARMADILLO(12);

		private final double maximumHealth;

		Form(double maximumHealth) {
			this.maximumHealth = maximumHealth;
		}

		public double maximumHealth() {
			return maximumHealth;
		}

		public EntityDimensions dimensions(float scale) {
			EntityDimensions base = switch (this) {
				// Callers must only ask for FISH or ARMADILLO dimensions; applySize guarantees
				// this by checking the expected form first.
				case NONE ->
					throw new IllegalStateException("Normal dimensions belong to the player's current pose");
				case FISH -> Shapes.FISH;
				case ARMADILLO -> Shapes.ARMADILLO;
			};
			return scale == 1.0F ? base : base.scale(scale);
		}
	}

	private static final class Shapes {
		private static final EntityDimensions FISH = EntityType.TROPICAL_FISH.getDimensions();
		private static final EntityDimensions ARMADILLO = EntityType.ARMADILLO.getDimensions()
				.withEyeHeight(0.55F);
	}

	private static final class SizeState {
		private boolean fish;
		/**
		 * The Boolean is nullable so the first call can be told apart from an earlier false;
		 * needsSizeRefresh receives the null.
		 */
		private Boolean armadillo;
	}

	/**
	 * Weak keys let discarded player objects drop out of the map, and the keys are compared by
	 * identity.
	 */
	private static final Map<Player, SizeState> SIZES = new MapMaker().weakKeys().makeMap();

	private MorphController() {
	}

	public static Form selectForm(boolean eligible, boolean armadillo, boolean fish) {
		// Checked in order: for example selectForm(true, true, true) gives ARMADILLO, and
		// selectForm(false, true, true) gives NONE.
		return !eligible ? Form.NONE
				: armadillo ? Form.ARMADILLO
				: fish ? Form.FISH
				: Form.NONE;
	}

	public static Form effectForm(Player player) {
		return selectForm(player.isAlive() && !player.isSpectator(),
				player.hasEffect(DwarfsTyrannyModMobEffects.REFLEX_SHELL),
				player.hasEffect(DwarfsTyrannyModMobEffects.FISH_SOUL));
	}

	public static Form visibleForm(Player player) {
		if (!player.isAlive() || player.isSpectator()) {
			return Form.NONE;
		}
		boolean armadillo = player.hasEffect(DwarfsTyrannyModMobEffects.REFLEX_SHELL)
				|| player.level().isClientSide()
				&& ArmadilloMorphAttachments.MODE != null
				&& player.getData(ArmadilloMorphAttachments.MODE) != ArmadilloMorphEvents.OFF;
		return armadillo ? Form.ARMADILLO
				: FishMorphAttachments.VARIANT != null && player.getData(FishMorphAttachments.VARIANT) != -1
				? Form.FISH
				: Form.NONE;
	}

	@SubscribeEvent
	public static void beforeMovement(PlayerTickEvent.Pre event) {
		FishMorphEvents.onPlayerTick(event);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void beforeMovementLate(PlayerTickEvent.Pre event) {
		ArmadilloMorphEvents.onTick(event);
		MorphHealthEvents.onTick(event);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void afterMovement(PlayerTickEvent.Post event) {
		ArmadilloMorphEvents.onTickEnd(event);
	}

	@SubscribeEvent
	public static void onFishSize(EntityEvent.Size event) {
		applySize(event, Form.FISH);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onShellSize(EntityEvent.Size event) {
		applySize(event, Form.ARMADILLO);
	}

	private static void applySize(EntityEvent.Size event, Form expectedForm) {
		if (event.getEntity() instanceof Player player && player.tickCount > 0) {
			Form form = visibleForm(player);
			if (form == expectedForm) {
				event.setNewSize(form.dimensions(player.getScale()));
			}
		}
	}

	static void refreshFishSize(Player player, boolean active) {
		// Clears any stored fish_size_applied key on every call; the applied state is kept only in
		// SIZES.
		player.getPersistentData().remove("dwarfs_tyranny:fish_size_applied");
		SizeState state = SIZES.computeIfAbsent(player, ignored -> new SizeState());
		// During the first two ticks the state is forced to false without a refresh, so an active
		// fish form triggers its refresh on tick 2.
		if (player.tickCount <= 1) {
			state.fish = false;
		} else if (state.fish != active) {
			state.fish = active;
			player.refreshDimensions();
		}
	}

	static void refreshShellSize(Player player, boolean active) {
		if (player.tickCount <= 1) {
			return;
		}
		SizeState state = SIZES.computeIfAbsent(player, ignored -> new SizeState());
		Boolean previous = state.armadillo;
		state.armadillo = active;
		// needsSizeRefresh decides from the previous and new state and the current measurements
		// whether the hitbox must be rebuilt.
		if (ArmadilloMorphEvents.needsSizeRefresh(previous, active, player.getScale(),
				player.getEyeHeight(), player.getBbWidth(), player.getBbHeight())) {
			player.refreshDimensions();
		}
	}
}
