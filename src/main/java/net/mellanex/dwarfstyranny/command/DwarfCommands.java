/*
 * Registers the root "/dwarf" command when the command-registration event fires, attaching the
 * branches built by the other command classes. It also supplies a clickable help menu, which is
 * shown both for bare "/dwarf" and for "/dwarf help". A separate helper attaches the legacy debug
 * subcommands to whatever builder a caller passes in.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.mellanex.dwarfstyranny.command.debug.DebugCommands;
import net.mellanex.dwarfstyranny.entity.DwarfReputationSocialGoal;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfCommands {
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Only the request branch receives the event's build context. The other branches are built
        // without it.
        event.getDispatcher().register(Commands.literal("dwarf")
                .executes(c -> help(c.getSource())).then(Commands.literal("help").executes(c -> help(c.getSource())))
                .then(ReputationCommands.build())
                .then(QuestCommands.build())
                .then(PatrolCommands.build())
                .then(RequestCommands.build(event.getBuildContext()))
                .then(DwarfEntityCommands.build())
                .then(CityCommands.build())
                .then(AiCommands.build())
                .then(ConfigCommands.build())
                .then(DebugCommands.build())
        );
    }

    private static int help(CommandSourceStack source) {
        var menu = Component.translatable("command.dwarfs_tyranny.help.title").withStyle(ChatFormatting.GOLD);
        // This hard-coded list must match both the branch literal names and the language-key
        // suffixes, so a new branch has to be added here to appear in help.
        for (String branch : new String[]{"reputation", "quest", "patrol", "request", "dwarf", "city", "ai", "config", "debug"}) {
            // Operator-only branches are hidden from players without permission
            if (branch.equals("config") || branch.equals("debug")) {
                // Level 2 is the same threshold that ConfigCommands checks, so players who cannot
                // run a branch do not see it listed.
                if (source.hasPermission(2) == false) continue;
            }
            // Clicking a label puts "/dwarf <branch> " into the chat box without running it.
            // Hovering shows the branch description key, which has no ".label" suffix.
            menu.append("\n").append(Component.translatable("command.dwarfs_tyranny.help." + branch + ".label").withStyle(style -> style
                    .withColor(ChatFormatting.AQUA)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/dwarf " + branch + " "))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("command.dwarfs_tyranny.help." + branch)))));
        }
        // Passing false keeps the menu from being broadcast to other operators.
        source.sendSuccess(() -> menu, false);
        return 1;
    }

    /**
     * Attaches the idle, interact and three reputation-gesture literals (greet, gift, spit) to the
     * given root. Any permission check is left to that root.
     */
    public static void addLegacyDebug(LiteralArgumentBuilder<CommandSourceStack> root) {
        root
                .then(LegacyDebugCommands.debugIdleCommand())
                .then(LegacyDebugCommands.debugInteractCommand())
                .then(LegacyDebugCommands.debugReputationCommand("greet", DwarfReputationSocialGoal.WAVE))
                .then(LegacyDebugCommands.debugReputationCommand("gift", DwarfReputationSocialGoal.GIFT))
                .then(LegacyDebugCommands.debugReputationCommand("spit", DwarfReputationSocialGoal.SPIT));
    }
}
