package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The diamond-shaped cross-section of the flamethrower tank and the part of it filled at a given level.
 */
public final class FlamethrowerTankGeometry {
    /** Distance from the centre to each corner of the diamond cross-section. */
    public static final double RADIUS = 1.4 * Math.sqrt(2.0) / 16.0;
    public static final double CENTER_X = 0.5;
    public static final double CENTER_Y = 5.75 / 16.0;
    public static final double FRONT = 5.2 / 16.0;
    public static final double BACK = 12.8 / 16.0;

    /** Returns the filled part of the diamond as a convex polygon, offset to the tank centre. */
    public static List<Vec3> section(float fill) {
        // Clamping keeps both square-root arguments non-negative; a fill of exactly zero has no
        // polygon and yields an empty list.
        fill = Math.clamp(fill, 0.0F, 1.0F);
        if (fill == 0.0F) return List.of();
        // Fill line height from the centre that makes the area below it equal fill. The lower
        // triangle below y=h holds (h+R)² of the 2R² total, so fill 0.125 gives h = -R/2 and fill
        // 0.5 gives h = 0.
        double height = fill <= 0.5
            ? RADIUS * (Math.sqrt(2.0F * fill) - 1.0)
            : RADIUS * (1.0 - Math.sqrt(2.0F * (1.0F - fill)));
        Vec3[] diamond = {
            new Vec3(0.0, -RADIUS, 0.0),
            new Vec3(RADIUS, 0.0, 0.0),
            new Vec3(0.0, RADIUS, 0.0),
            new Vec3(-RADIUS, 0.0, 0.0)
        };
        List<Vec3> result = new ArrayList<>(5);
        // Starting from the last corner makes the loop also test the closing edge back to the
        // bottom corner.
        Vec3 previous = diamond[3];
        for (Vec3 current : diamond) {
            boolean before = previous.y < height;
            if (before != current.y < height) {
                // Only reached when the two ends straddle the line, so the denominator is never
                // zero and t lies in 0..1.
                double t = (height - previous.y) / (current.y - previous.y);
                result.add(previous.lerp(current, t).add(CENTER_X, CENTER_Y, 0.0));
            }
            if (current.y < height)
                result.add(current.add(CENTER_X, CENTER_Y, 0.0));
            previous = current;
        }
        // Drop consecutive near-duplicate vertices, e.g. when the fill line passes through a corner.
        for (int i = result.size() - 1; i > 0; i--) {
            if (result.get(i).distanceToSqr(result.get(i - 1)) < 1.0E-16)
                result.remove(i);
        }
        return result;
    }

    private FlamethrowerTankGeometry() {}
}
