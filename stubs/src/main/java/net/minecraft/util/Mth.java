// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.util;

public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = (float) (Math.PI / 2);
	public static final float TWO_PI = (float) (Math.PI * 2);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

	// The game reads sin/cos from a table; plain Math is close enough here.
	public static float sin(double value) {
		return (float) Math.sin(value);
	}

	public static float cos(double value) {
		return (float) Math.cos(value);
	}

	/**
	 * The game's atan2 is its own table-based approximation; Math.atan2 here is exact, so results
	 * can differ slightly.
	 */
	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static int floor(float value) {
		return (int) Math.floor(value);
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	public static int ceil(float value) {
		return (int) Math.ceil(value);
	}

	public static int ceil(double value) {
		return (int) Math.ceil(value);
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static double lerp(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	public static float wrapDegrees(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F) wrapped -= 360.0F;
		if (wrapped < -180.0F) wrapped += 360.0F;
		return wrapped;
	}

	public static float degreesDifference(float from, float to) {
		return wrapDegrees(to - from);
	}

	public static float rotLerp(float delta, float start, float end) {
		return start + delta * wrapDegrees(end - start);
	}

	public static float approach(float value, float target, float step) {
		step = Math.abs(step);
		return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
	}

	public static float approachDegrees(float value, float target, float step) {
		return approach(value, value + degreesDifference(value, target), step);
	}

	/** Hue, saturation and value in 0..1 to a packed 0xRRGGBB color. */
	public static int hsvToRgb(float hue, float saturation, float value) {
		int sector = (int) (hue * 6.0F) % 6;
		float f = hue * 6.0F - (float) sector;
		float p = value * (1.0F - saturation);
		float q = value * (1.0F - f * saturation);
		float t = value * (1.0F - (1.0F - f) * saturation);
		float[] rgb = switch (sector) {
			case 0 -> new float[]{value, t, p};
			case 1 -> new float[]{q, value, p};
			case 2 -> new float[]{p, value, t};
			case 3 -> new float[]{p, q, value};
			case 4 -> new float[]{t, p, value};
			default -> new float[]{value, p, q};
		};
		return clamp((int) (rgb[0] * 255.0F), 0, 255) << 16 | clamp((int) (rgb[1] * 255.0F), 0, 255) << 8 | clamp((int) (rgb[2] * 255.0F), 0, 255);
	}

	public static double square(double value) {
		return value * value;
	}
}
