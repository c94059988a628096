// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names, registered into BuiltInRegistries.SOUND_EVENT under minecraft: ids. */
public class SoundEvents {
	public static final SoundEvent AMETHYST_BLOCK_BREAK = register("block.amethyst_block.break");
	public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
	public static final SoundEvent AMETHYST_BLOCK_FALL = register("block.amethyst_block.fall");
	public static final SoundEvent AMETHYST_BLOCK_HIT = register("block.amethyst_block.hit");
	public static final SoundEvent AMETHYST_BLOCK_PLACE = register("block.amethyst_block.place");
	public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate");
	public static final SoundEvent AMETHYST_BLOCK_STEP = register("block.amethyst_block.step");
	public static final SoundEvent AMETHYST_CLUSTER_HIT = register("block.amethyst_cluster.hit");
	public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_CHAIN = registerForHolder("item.armor.equip_chain");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("item.armor.equip_iron");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("item.armor.equip_netherite");
	public static final SoundEvent ARMOR_STAND_PLACE = register("entity.armor_stand.place");
	public static final SoundEvent BOTTLE_FILL = register("item.bottle.fill");
	public static final SoundEvent BREEZE_JUMP = register("entity.breeze.jump");
	public static final SoundEvent BREEZE_SHOOT = register("entity.breeze.shoot");
	public static final SoundEvent BREWING_STAND_BREW = register("block.brewing_stand.brew");
	public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty");
	public static final SoundEvent CALCITE_BREAK = register("block.calcite.break");
	public static final SoundEvent CALCITE_FALL = register("block.calcite.fall");
	public static final SoundEvent CALCITE_HIT = register("block.calcite.hit");
	public static final SoundEvent CALCITE_PLACE = register("block.calcite.place");
	public static final SoundEvent CALCITE_STEP = register("block.calcite.step");
	public static final SoundEvent CHICKEN_EGG = register("entity.chicken.egg");
	public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("item.chorus_fruit.teleport");
	public static final SoundEvent COPPER_BULB_TURN_OFF = register("block.copper_bulb.turn_off");
	public static final SoundEvent CREEPER_PRIMED = register("entity.creeper.primed");
	public static final SoundEvent DECORATED_POT_BREAK = register("block.decorated_pot.break");
	public static final SoundEvent DECORATED_POT_FALL = register("block.decorated_pot.fall");
	public static final SoundEvent DECORATED_POT_HIT = register("block.decorated_pot.hit");
	public static final SoundEvent DECORATED_POT_PLACE = register("block.decorated_pot.place");
	public static final SoundEvent DECORATED_POT_STEP = register("block.decorated_pot.step");
	public static final SoundEvent DEEPSLATE_BREAK = register("block.deepslate.break");
	public static final SoundEvent DEEPSLATE_FALL = register("block.deepslate.fall");
	public static final SoundEvent DEEPSLATE_HIT = register("block.deepslate.hit");
	public static final SoundEvent DEEPSLATE_PLACE = register("block.deepslate.place");
	public static final SoundEvent DEEPSLATE_STEP = register("block.deepslate.step");
	public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
	public static final SoundEvent EVOKER_PREPARE_SUMMON = register("entity.evoker.prepare_summon");
	public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
	public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
	public static final SoundEvent GENERIC_DEATH = register("entity.generic.death");
	public static final SoundEvent GENERIC_EAT = register("entity.generic.eat");
	public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("entity.generic.explode");
	public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt");
	public static final SoundEvent HONEYCOMB_WAX_ON = register("item.honeycomb.wax_on");
	public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("entity.item_frame.add_item");
	public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("entity.item_frame.remove_item");
	public static final SoundEvent LANTERN_BREAK = register("block.lantern.break");
	public static final SoundEvent LANTERN_FALL = register("block.lantern.fall");
	public static final SoundEvent LANTERN_HIT = register("block.lantern.hit");
	public static final SoundEvent LANTERN_PLACE = register("block.lantern.place");
	public static final SoundEvent LANTERN_STEP = register("block.lantern.step");
	public static final SoundEvent LAVA_EXTINGUISH = register("block.lava.extinguish");
	public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
	public static final SoundEvent LLAMA_SPIT = register("entity.llama.spit");
	public static final SoundEvent METAL_BREAK = register("block.metal.break");
	public static final SoundEvent METAL_FALL = register("block.metal.fall");
	public static final SoundEvent METAL_HIT = register("block.metal.hit");
	public static final SoundEvent METAL_PLACE = register("block.metal.place");
	public static final SoundEvent METAL_STEP = register("block.metal.step");
	public static final SoundEvent MOSS_BREAK = register("block.moss.break");
	public static final SoundEvent MOSS_FALL = register("block.moss.fall");
	public static final SoundEvent MOSS_HIT = register("block.moss.hit");
	public static final SoundEvent MOSS_PLACE = register("block.moss.place");
	public static final SoundEvent MOSS_STEP = register("block.moss.step");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("block.note_block.bell");
	// Looked up by id (SkeletonDwarfInnkeeperEntity's fuse).
	public static final SoundEvent NOTE_BLOCK_HAT = register("block.note_block.hat");
	public static final SoundEvent PISTON_CONTRACT = register("block.piston.contract");
	public static final SoundEvent PISTON_EXTEND = register("block.piston.extend");
	public static final SoundEvent PUFFER_FISH_BLOW_UP = register("entity.puffer_fish.blow_up");
	// This and WARDEN_HEARTBEAT: the mod looks them up by id (BrokenCrownItem, SkeletonDwarfKingEntity).
	public static final SoundEvent RESPAWN_ANCHOR_DEPLETE = register("block.respawn_anchor.deplete");
	public static final SoundEvent SKELETON_AMBIENT = register("entity.skeleton.ambient");
	public static final SoundEvent SKELETON_DEATH = register("entity.skeleton.death");
	public static final SoundEvent SKELETON_HURT = register("entity.skeleton.hurt");
	public static final SoundEvent SKELETON_STEP = register("entity.skeleton.step");
	public static final SoundEvent SLIME_BLOCK_FALL = register("block.slime_block.fall");
	public static final SoundEvent SQUID_SQUIRT = register("entity.squid.squirt");
	public static final SoundEvent STONE_BREAK = register("block.stone.break");
	public static final SoundEvent STONE_BUTTON_CLICK_OFF = register("block.stone_button.click_off");
	public static final SoundEvent STONE_BUTTON_CLICK_ON = register("block.stone_button.click_on");
	public static final SoundEvent STONE_FALL = register("block.stone.fall");
	public static final SoundEvent STONE_HIT = register("block.stone.hit");
	public static final SoundEvent STONE_PLACE = register("block.stone.place");
	public static final SoundEvent STONE_STEP = register("block.stone.step");
	public static final SoundEvent TOTEM_USE = register("item.totem.use");
	public static final SoundEvent TROPICAL_FISH_FLOP = register("entity.tropical_fish.flop");
	public static final SoundEvent VAULT_EJECT_ITEM = register("block.vault.eject_item");
	public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat");
	public static final SoundEvent WITCH_THROW = register("entity.witch.throw");
	public static final SoundEvent WOOD_BREAK = register("block.wood.break");
	public static final SoundEvent WOOD_FALL = register("block.wood.fall");
	public static final SoundEvent WOOD_HIT = register("block.wood.hit");
	public static final SoundEvent WOOD_PLACE = register("block.wood.place");
	public static final SoundEvent WOOD_STEP = register("block.wood.step");

	/**
	 * Only these ids are in this stub's sound registry, while the game registers every vanilla
	 * sound, so a lookup of any other minecraft: sound id finds nothing here.
	 */
	private static SoundEvent register(String name) {
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}

	private static Holder.Reference<SoundEvent> registerForHolder(String name) {
		register(name);
		return BuiltInRegistries.SOUND_EVENT.getHolderOrThrow(ResourceKey.create(Registries.SOUND_EVENT, ResourceLocation.withDefaultNamespace(name)));
	}
}
