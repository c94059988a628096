// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.client.animation;

import org.joml.Vector3f;

import net.minecraft.client.model.HierarchicalModel;

public class KeyframeAnimations {
	/** Adds each channel's value at the given time, times scale, onto the model's bones found by name. */
	public static void animate(HierarchicalModel<?> model, AnimationDefinition animation, long accumulatedMillis, float scale, Vector3f cache) {
		float seconds = accumulatedMillis / 1000.0F;
		// A looping animation of length zero keeps its unwrapped time here, where the game's
		// modulo by zero would give NaN.
		if (animation.looping() && animation.lengthInSeconds() > 0) seconds %= animation.lengthInSeconds();
		float time = seconds;
		animation.boneAnimations().forEach((bone, channels) -> model.getAnyDescendantWithName(bone).ifPresent(part -> {
			for (AnimationChannel channel : channels) {
				Keyframe[] keyframes = channel.keyframes();
				int current = 0;
				while (current + 1 < keyframes.length && keyframes[current + 1].timestamp() <= time) current++;
				int next = Math.min(keyframes.length - 1, current + 1);
				float span = keyframes[next].timestamp() - keyframes[current].timestamp();
				float alpha = next == current || span <= 0 ? 0 : Math.clamp((time - keyframes[current].timestamp()) / span, 0, 1);
				keyframes[next].interpolation().apply(cache, alpha, keyframes, current, next, scale);
				channel.target().apply(part, cache);
			}
		}));
	}

	public static Vector3f posVec(float x, float y, float z) {
		return new Vector3f(x, -y, z);
	}

	public static Vector3f degreeVec(float x, float y, float z) {
		return new Vector3f((float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
	}
}
