/*
 * Registers the mod's sound events in a deferred register under the dwarfs_tyranny namespace. Each
 * entry uses the same string as its registry name and as the path of the location passed to the
 * event. That keeps the registry id identical to the location the client looks up in the
 * namespace's sounds.json. Every event is variable-range, with no fixed hearing distance, and the
 * holders yield the events only after registration has run.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DwarfsTyrannyModSounds {
	/**
	 * The namespace here and the literal repeated in every ResourceLocation below are separate
	 * strings. If they differ, an event would be registered under one id while pointing the client
	 * at a location in another namespace.
	 */
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "dwarfs_tyranny");
	/**
	 * A variable-range event takes its hearing distance from the play volume: 16 blocks at volume
	 * 1.0 or less, and 16 times the volume above that, so playing at volume 2.0 reaches 32 blocks.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> HEART_OF_THE_STONE = REGISTRY.register("heart_of_the_stone",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "heart_of_the_stone")));
	public static final DeferredHolder<SoundEvent, SoundEvent> SENSOR_FAIL = REGISTRY.register("sensor_fail",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "sensor_fail")));
	public static final DeferredHolder<SoundEvent, SoundEvent> SENSOR_DETECT = REGISTRY.register("sensor_detect",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "sensor_detect")));
	public static final DeferredHolder<SoundEvent, SoundEvent> RC_WHEEL = REGISTRY.register("rc_wheel",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "rc_wheel")));
	/**
	 * A SoundEvent holds only its location and range rule, so whether this sound repeats is
	 * decided by the code or sound instance that plays it, not by this registration.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> FLAMETHROWER_LOOP = REGISTRY.register("flamethrower_loop",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "flamethrower_loop")));
	public static final DeferredHolder<SoundEvent, SoundEvent> AIR_EXTRACTOR = REGISTRY.register("air_extractor",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "air_extractor")));
	public static final DeferredHolder<SoundEvent, SoundEvent> BRIDGER_PROJECTION = REGISTRY.register("bridger_projection",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "bridger_projection")));
	public static final DeferredHolder<SoundEvent, SoundEvent> GRAPPLER_GUN = REGISTRY.register("grappler_gun",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "grappler_gun")));
	public static final DeferredHolder<SoundEvent, SoundEvent> NAIL_GUN = REGISTRY.register("nail_gun",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "nail_gun")));
	public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_ENGRAVING = REGISTRY.register("rune_engraving",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "rune_engraving")));
	public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_THROWER = REGISTRY.register("lightning_thrower",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "lightning_thrower")));
	public static final DeferredHolder<SoundEvent, SoundEvent> ANCIENT_CHEST = REGISTRY.register("ancient_chest",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "ancient_chest")));
	/**
	 * Break and place events are ordinary registered events; nothing here ties them to any block
	 * or action, and that link exists only in the code that plays them.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> MYTHRIL_BREAK = REGISTRY.register("mythril_break",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "mythril_break")));
	public static final DeferredHolder<SoundEvent, SoundEvent> MYTHRIL_PLACE = REGISTRY.register("mythril_place",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "mythril_place")));
	public static final DeferredHolder<SoundEvent, SoundEvent> NAIL_ELECTRICITY = REGISTRY.register("nail_electricity",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "nail_electricity")));
	public static final DeferredHolder<SoundEvent, SoundEvent> NAIL_IMPACT = REGISTRY.register("nail_impact",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "nail_impact")));
	public static final DeferredHolder<SoundEvent, SoundEvent> SEPARATOR = REGISTRY.register("separator",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "separator")));
	/**
	 * Calling get() on any of these holders before the register has processed its entries fails,
	 * so code using them must run after registration.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> DWARF_IDLE = REGISTRY.register("dwarf_idle",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_idle")));
	public static final DeferredHolder<SoundEvent, SoundEvent> DWARF_HURT = REGISTRY.register("dwarf_hurt",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_hurt")));
	public static final DeferredHolder<SoundEvent, SoundEvent> DWARF_DEATH = REGISTRY.register("dwarf_death",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_death")));
	public static final DeferredHolder<SoundEvent, SoundEvent> DWARF_NO = REGISTRY.register("dwarf_no",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_no")));
	public static final DeferredHolder<SoundEvent, SoundEvent> DWARF_AGGRESSIVE = REGISTRY.register("dwarf_aggressive",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarf_aggressive")));
	/**
	 * A new sound needs a line in this same form, with its name repeated in the location, and a
	 * matching entry in the namespace's sounds.json for anything to be heard.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> COLONY_DRUM = REGISTRY.register("colony_drum",
			() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "colony_drum")));
}
