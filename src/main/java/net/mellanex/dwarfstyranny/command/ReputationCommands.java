/*
 * Reads and edits a player's dwarf reputation, which is kept in the player's attached variables.
 * get shows the caller's own value or a named player's. set, add and reset need permission level
 * 2, and all three go through change, which keeps the value within -5 to 5 and then echoes it
 * through get.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;

final class ReputationCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Without a player argument the caller must itself be a player, otherwise
        // getPlayerOrException throws.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("reputation")
                .then(Commands.literal("get").executes(context -> get(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player()).executes(context ->
                                get(context.getSource(), EntityArgument.getPlayer(context, "player")))));
        for (String operation : new String[]{"set", "add"}) {
            root.then(Commands.literal(operation).requires(source -> source.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("value", operation.equals("set") ? IntegerArgumentType.integer(-5, 5) : IntegerArgumentType.integer())
                                    .executes(context -> change(context.getSource(), EntityArgument.getPlayer(context, "player"),
                                            IntegerArgumentType.getInteger(context, "value"), operation.equals("add"))))));
        }
        root.then(Commands.literal("reset").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> change(context.getSource(), EntityArgument.getPlayer(context, "player"), 0, false))));
        return root;
    }

    private static int get(CommandSourceStack source, ServerPlayer player) {
        CommandSupport.info(source, "reputation.value", player.getDisplayName(),
                player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation);
        return 1;
    }

    private static int change(CommandSourceStack source, ServerPlayer player, int value, boolean add) {
        DwarfsTyrannyModVariables.PlayerVariables data = player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
        // add starts from the current value and set starts from 0. For example, 3 plus 4 gives 7,
        // which is clamped to 5. The int is widened to double before the addition, so a very large
        // argument cannot overflow.
        data.dwarfs_reputation = Mth.clamp((add ? data.dwarfs_reputation : 0.0) + value, -5.0, 5.0);
        // Flags the changed variables through markSyncDirty before the new value is echoed back.
        data.markSyncDirty();
        return get(source, player);
    }
}
