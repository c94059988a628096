/*
 * Declares the mod's server config as eight boolean toggles, each defaulting to true. The static
 * initializer assigns every value field and then SPEC from a single builder, so all of them exist
 * together once the class is loaded.
 */
package net.mellanex.dwarfstyranny;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class DwarfsTyrannyServerConfig {
	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec.BooleanValue ENABLE_WANDERING_PATROLS;
	public static final ModConfigSpec.BooleanValue ENABLE_SKELETON_PATROLS;
	public static final ModConfigSpec.BooleanValue ENABLE_GEM_REQUESTS;
	public static final ModConfigSpec.BooleanValue ENABLE_DWARF_SOCIAL_ANIMATIONS;
	public static final ModConfigSpec.BooleanValue ENABLE_DRUM_ALERTS;
	public static final ModConfigSpec.BooleanValue ENABLE_IDLE_ANIMATIONS;
	public static final ModConfigSpec.BooleanValue ENABLE_DWARF_INTERACTIONS;
	public static final ModConfigSpec.BooleanValue ENABLE_AI_LOD;

	static {
		// A single builder collects every define call below, and build at the end freezes them
		// into SPEC. Keys appear in the config in the order they are defined here.
		var builder = new ModConfigSpec.Builder();
		ENABLE_WANDERING_PATROLS = builder.comment("Allow new wandering dwarf patrols, including command spawns. Existing patrols finish normally.")
				.define("enableWanderingPatrols", true);
		ENABLE_SKELETON_PATROLS = builder.comment("Allow new natural skeleton dwarf patrols at night. Existing patrols remain.")
				.define("enableSkeletonPatrols", true);
		ENABLE_GEM_REQUESTS = builder.comment("Allow dwarves to generate gem requests. Disabling hides requests and clears active requests within one second of ticking.")
				.define("enableGemRequests", true);
		ENABLE_DWARF_SOCIAL_ANIMATIONS = builder.comment("Allow custom idle animations and social interactions between dwarves. Gameplay animations remain enabled.")
				.define("enableDwarfSocialAnimations", true);
		ENABLE_DRUM_ALERTS = builder.comment("Allow automatic dwarf colony alerts using the drum. Manual drum use, sound and gathering remain enabled.")
				.define("enableDrumAlerts", true);
		// These three toggles are defined without a comment call, so they get no description text
		// in the config.
		ENABLE_IDLE_ANIMATIONS = builder.define("enableIdleAnimations", true);
		ENABLE_DWARF_INTERACTIONS = builder.define("enableDwarfInteractions", true);
		ENABLE_AI_LOD = builder.define("enableAiLod", true);
		// Must run after the last define, because values defined after build would not belong to
		// SPEC.
		SPEC = builder.build();
	}

	/**
	 * A holder of static config handles only, so it is never instantiated.
	 */
	private DwarfsTyrannyServerConfig() {
	}
}
