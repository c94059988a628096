// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.flag;

public class FeatureFlags {
	/**
	 * Empty here; the game's default set holds the vanilla flag.
	 */
	public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of();
}
