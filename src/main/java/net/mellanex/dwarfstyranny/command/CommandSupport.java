/*
 * Shared plumbing for the dwarf debug commands. targeted builds a literal with an optional entity
 * argument, target resolves which dwarf it acts on, and the remaining helpers turn keys under
 * command.dwarfs_tyranny into replies or errors. Each leaf built by targeted runs its Action with
 * the source and a dwarf already resolved by target, which either returns one or throws. Failures
 * either throw a CommandSyntaxException built by error or return 0 from fail, while success and
 * info reply in green or gray text.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;

public final class CommandSupport {
    /**
     * Action may throw CommandSyntaxException, so a lookup like target can abort the command with
     * a translated error.
     */
    @FunctionalInterface public interface Action { int run(CommandSourceStack source, DwarfIdleMob dwarf) throws CommandSyntaxException; }

    public static LiteralArgumentBuilder<CommandSourceStack> targeted(String name, boolean operator, Action action) {
        return Commands.literal(name)
                .requires(s -> !operator || s.hasPermission(2))
                .executes(c -> action.run(c.getSource(), target(c.getSource(), null)))
                .then(Commands.argument("target", EntityArgument.entity())
                        .executes(c -> action.run(c.getSource(), target(c.getSource(), EntityArgument.getEntity(c, "target")))));
    }

    public static DwarfIdleMob target(CommandSourceStack source, Entity explicit) throws CommandSyntaxException {
        if (explicit != null) {
            // An explicit entity must be a living, unremoved dwarf. Anything else fails with
            // target.invalid rather than falling back to the player's line of sight.
            if (explicit instanceof DwarfIdleMob dwarf && dwarf.isAlive() && !dwarf.isRemoved()) return dwarf;
            throw error("target.invalid");
        }
        ServerPlayer player = source.getPlayer();
        // Sources that are not players cannot aim, so they must name a target.
        if (player == null) throw error("target.explicit");
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getViewVector(1).scale(20));
        // The 20-block look ray is cut short at the first block collider, ignoring fluids, and the
        // end point moves to that hit.
        BlockHitResult block = source.getLevel().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        end = block.getLocation();
        Entity closest = null;
        double distance = start.distanceToSqr(end);
        // Candidates are living, pickable, non-spectator entities other than the player, inside
        // the ray's box grown by 1. The nearest hit by squared distance wins: with a wall at 12
        // blocks (144), an entity hit at 5 blocks (25) replaces it.
        for (Entity entity : source.getLevel().getEntities(player, new AABB(start, end).inflate(1),
                e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
            var bounds = entity.getBoundingBox().inflate(entity.getPickRadius());
            // An eye inside an entity's enlarged bounds counts as a hit at distance 0.
            Optional<Vec3> hit = bounds.contains(start) ? Optional.of(start) : bounds.clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < distance) { closest = entity; distance = start.distanceToSqr(hit.get()); }
        }
        // Only the nearest pickable entity is considered. If it is not a dwarf, the lookup fails
        // even when a dwarf stands behind it.
        if (closest instanceof DwarfIdleMob dwarf) return dwarf;
        throw error("target.missing");
    }

    public static CommandSyntaxException error(String key) {
        return new SimpleCommandExceptionType(Component.translatable("command.dwarfs_tyranny." + key)).create();
    }
    public static void info(CommandSourceStack source, String key, Object... values) {
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny." + key, values).withStyle(ChatFormatting.GRAY), false);
    }
    public static int success(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.success").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
    /**
     * Returns 0 so the command's result counts as a failure.
     */
    public static int fail(CommandSourceStack source, String key) {
        source.sendFailure(Component.translatable("command.dwarfs_tyranny." + key));
        return 0;
    }
    public static Component state(Object value) {
        // Lowercases the value's text under Locale.ROOT, so Boolean true becomes key state.true
        // and "Moving" becomes state.moving; a null value becomes state.null.
        return Component.translatable("command.dwarfs_tyranny.state." + String.valueOf(value).toLowerCase(Locale.ROOT));
    }
}
