/*
 * Holds a grapple hit (block, face, exact point) and computes where the player's feet go: pushed
 * out by half the body size plus 0.12, body centred on the hit.
 */
package net.mellanex.dwarfstyranny.grapple;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public record GrappleAnchor(BlockPos block, Direction face, Vec3 point) {
	public Vec3 destination(Player player) {
		double clearance = (face.getAxis().isVertical() ? player.getBbHeight() : player.getBbWidth()) * 0.5 + 0.12;
		return point.add(Vec3.atLowerCornerOf(face.getNormal()).scale(clearance)).add(0, -player.getBbHeight() * 0.5, 0);
	}
}
