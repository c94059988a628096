// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.flag;

// Stand-in: feature flags are not modelled; every set is the one empty set.
public final class FeatureFlagSet {
	private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

	private FeatureFlagSet() {
	}

	public static FeatureFlagSet of() {
		return EMPTY;
	}
}
