/*
 * Rotates a point, given in the face's horizontal and vertical coordinates, by minus angle and
 * checks it against the scaled rectangle's half-width and half-height.
 */
package net.mellanex.dwarfstyranny.mythril;

/** Tests whether a point lies inside the rotated, scaled target rectangle. */
public final class MythrilMiningAim {
    public static final double WIDTH = 0.22499999999999998;
    public static final double HEIGHT = 0.375;

    public static boolean contains(double horizontal, double vertical, double angle, double scale) {
        if (!Double.isFinite(horizontal) || !Double.isFinite(vertical)
                || !Double.isFinite(angle) || !Double.isFinite(scale) || scale <= 0.0) return false;
        double radians = Math.toRadians(angle);
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        // Rotation by minus angle into the rectangle's own axes.
        double x = horizontal * c + vertical * s;
        double y = -horizontal * s + vertical * c;
        return Math.abs(x) <= (WIDTH * scale) / 2.0 && Math.abs(y) <= (HEIGHT * scale) / 2.0;
    }

    private MythrilMiningAim() {
    }
}
