/*
 * Registers the "patrol" command branch that drives the dwarf patrol system in the overworld.
 * Three subcommands need permission level 2: spawn places a patrol at the calling player, force
 * runs an ordinary patrol attempt, and despawn removes the current patrol. list prints the saved
 * patrol state and adds no permission check of its own. Each branch returns 1 when it acted and 0
 * otherwise, so a caller such as execute store can read the outcome.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.entity.DwarfPatrolManager;
import net.mellanex.dwarfstyranny.entity.DwarfPatrolSavedData;

final class PatrolCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("patrol")
                .then(Commands.literal("spawn").requires(source -> source.hasPermission(2))
                        .executes(context -> patrolSpawn(context.getSource())))
                .then(Commands.literal("force").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // Always works on the server's overworld, whatever dimension the
                            // caller is in. The attempt may still decline to spawn, which is
                            // reported as a state rather than raised as an error.
                            boolean spawned = DwarfPatrolManager.forcePatrolAttempt(context.getSource().getServer().overworld());
                            CommandSupport.info(context.getSource(), "patrol.attempt", CommandSupport.state(spawned));
                            return spawned ? 1 : 0;
                        }))
                .then(Commands.literal("despawn").requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // Reports success only when a patrol was actually removed. With no
                            // patrol the "patrol.none" failure is sent instead.
                            return DwarfPatrolManager.despawnPatrol(context.getSource().getServer().overworld())
                                    ? CommandSupport.success(context.getSource())
                                    : CommandSupport.fail(context.getSource(), "patrol.none");
                        }))
                .then(Commands.literal("list").executes(context -> {
                    // Reads the persisted patrol record, so the status prints even when no patrol
                    // is active.
                    DwarfPatrolSavedData data = DwarfPatrolSavedData.get(context.getSource().getServer().overworld());
                    CommandSupport.info(context.getSource(), "patrol.status",
                            CommandSupport.state(data.isActive()),
                            String.valueOf(data.getLeaderId()),
                            data.getGuardIds().size(),
                            data.getPhase(),
                            data.getRallyPoint().toShortString(),
                            data.getPhaseTicksRemaining(),
                            data.getNextAttemptGameTime());
                    return 1;
                }));
    }

    /**
     * Checks stop at the first failure. The source must be a player, otherwise
     * getPlayerOrException throws and Brigadier reports it. The player must also be in the
     * overworld, no patrol may already be active, and the server config must allow wandering
     * patrols. Only then is a spawn tried around the player, which can still fail when no valid
     * surface is found.
     */
    private static int patrolSpawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!player.level().dimension().equals(Level.OVERWORLD)) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.patrol.overworld_only"));
            return 0;
        }
        DwarfPatrolSavedData data = DwarfPatrolSavedData.get(player.serverLevel());
        if (data.isActive()) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.patrol.already_active"));
            return 0;
        }
        if (!DwarfsTyrannyServerConfig.ENABLE_WANDERING_PATROLS.get()) {
            return CommandSupport.fail(source, "patrol.disabled");
        }
        if (!DwarfPatrolManager.forceSpawnPatrol(player)) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.patrol.no_valid_surface"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.patrol.spawned"), false);
        return 1;
    }
}
