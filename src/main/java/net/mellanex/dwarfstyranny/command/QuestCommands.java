/*
 * Builds the "quest" command branch. list prints every quest definition id as a clickable line
 * that pre-fills a give command, and returns the number of definitions. give and complete share
 * one player-and-quest-id argument chain built in a loop, with ids suggested from the loaded
 * definitions. reset clears a player's quests, and reroll asks a targeted dwarf king for new ones.
 * Every subcommand except list needs permission level 2.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.mellanex.dwarfstyranny.entity.DwarfKingEntity;
import net.mellanex.dwarfstyranny.quest.QuestDefinition;
import net.mellanex.dwarfstyranny.quest.QuestManager;

final class QuestCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("quest");
        root.then(Commands.literal("list").executes(context -> {
            MutableComponent message = Component.translatable("command.dwarfs_tyranny.quest.list").withStyle(ChatFormatting.GOLD);
            for (QuestDefinition definition : QuestManager.definitions()) {
                // A console source has no player, so the suggested command keeps a "<player>"
                // placeholder for the user to replace. A player caller gets their own name
                // instead, e.g. "/dwarf quest give Steve <id>".
                String command = "/dwarf quest give " + (context.getSource().getPlayer() == null ? "<player>" : context.getSource().getPlayer().getGameProfile().getName()) + " " + definition.id();
                message.append("\n").append(Component.literal(definition.id().toString()).withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))));
            }
            context.getSource().sendSuccess(() -> message, false);
            return QuestManager.definitions().size();
        }));
        // Each loop pass captures its own operation string, which the executor later compares to
        // choose between giving and completing.
        for (String operation : new String[]{"give", "complete"}) {
            root.then(Commands.literal(operation).requires(source -> source.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("quest", ResourceLocationArgument.id())
                                    .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                            QuestManager.definitions().stream().map(QuestDefinition::id), builder))
                                    .executes(context -> {
                                        ServerPlayer player = EntityArgument.getPlayer(context, "player");
                                        ResourceLocation id = ResourceLocationArgument.getId(context, "quest");
                                        boolean result = operation.equals("give") ? QuestManager.giveCommand(player, id) : QuestManager.completeCommand(player, id);
                                        // Any false result from QuestManager, such as an unknown
                                        // id, becomes the shared "quest.invalid" failure.
                                        return result ? CommandSupport.success(context.getSource()) : CommandSupport.fail(context.getSource(), "quest.invalid");
                                    }))));
        }
        root.then(Commands.literal("reset").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).executes(context -> {
                    // Reset reports success unconditionally, since resetCommand returns nothing to
                    // check.
                    QuestManager.resetCommand(EntityArgument.getPlayer(context, "player"));
                    return CommandSupport.success(context.getSource());
                })));
        root.then(CommandSupport.targeted("reroll", true, (source, target) -> {
            // Only a dwarf king can reroll quests. Any other target is rejected with
            // "quest.chief".
            if (!(target instanceof DwarfKingEntity)) {
                return CommandSupport.fail(source, "quest.chief");
            }
            QuestManager.rerollCommand(target);
            return CommandSupport.success(source);
        }));
        return root;
    }
}
