/*
 * Builds and runs debug commands that ask a dwarf to play a scripted behaviour. These are a
 * reputation gesture toward the executing player, a paired social interaction between two dwarves,
 * a numbered idle animation, or stopping an idle. Each builder makes a literal with optional
 * arguments. Each executor resolves the dwarf or dwarves, calls a request method, and turns the
 * returned result enum into one chat message with an English fallback. Executors return 1 only for
 * a queued or reserved request, help output or a stop, and 0 otherwise.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.DwarfReputationSocialGoal;
import net.mellanex.dwarfstyranny.entity.DwarfSocialInteraction;

final class LegacyDebugCommands {
    /**
     * The name becomes the literal and the kind is passed through unchanged. Without a target
     * argument, null is handed on so CommandSupport.target chooses the dwarf.
     */
    static LiteralArgumentBuilder<CommandSourceStack> debugReputationCommand(String name,
            int kind) {
        return Commands.literal(name)
                .executes(context -> debugReputationGesture(context.getSource(), kind, null))
                .then(Commands.argument("target", net.minecraft.commands.arguments.EntityArgument
                                .entity())
                        .executes(context -> debugReputationGesture(context.getSource(), kind,
                                net.minecraft.commands.arguments.EntityArgument.getEntity(context,
                                        "target"))));
    }

    /**
     * The gesture is aimed at the executing player, so getPlayerOrException throws for a
     * non-player source. Target resolution can throw as well, and both exceptions propagate to the
     * dispatcher.
     */
    static int debugReputationGesture(CommandSourceStack source, int kind,
            net.minecraft.world.entity.Entity target) throws CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer player = source.getPlayerOrException();
        DwarfIdleMob dwarf = CommandSupport.target(source, target);
        // The kind is checked against the dwarf before any request is made. An unsupported pairing
        // returns 0 without touching the dwarf.
        if (!DwarfReputationSocialGoal.supportsDebug(dwarf, kind)) {
            source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.reputation.unsupported",
                    "No compatible dwarf. Spit: all living dwarves. Greetings exclude kings and innkeepers; gifts also exclude guards. Look at a dwarf within 20 blocks or provide a target."));
            return 0;
        }
        // The player is passed as the gesture's recipient, and the result decides which message is
        // sent.
        DwarfReputationSocialGoal.DebugResult result = dwarf.requestDebugReputationGesture(player,
                kind);
        // Gesture kinds: 1 = greet, 2 = spit, 3 = gift
        switch (result) {
            case QUEUED -> {
                // The translation key and the fallback text are chosen by the same nested
                // conditional. GIFT selects gift, SPIT selects spit, and any other kind selects
                // greet.
                source.sendSuccess(() -> net.minecraft.network.chat.Component
                                .translatableWithFallback(
                                        kind == DwarfReputationSocialGoal.GIFT
                                                ? "command.dwarfs_tyranny.debug.gift.queued"
                                                : kind == DwarfReputationSocialGoal.SPIT
                                                        ? "command.dwarfs_tyranny.debug.spit.queued"
                                                        : "command.dwarfs_tyranny.debug.greet.queued",
                                        kind == DwarfReputationSocialGoal.GIFT
                                                ? "Gift requested for %s: approach, display and drop a real item."
                                                : kind == DwarfReputationSocialGoal.SPIT
                                                        ? "Spit requested for %s."
                                                        : "Greeting requested for %s.",
                                        dwarf.getDisplayName()),
                        false);
                return 1;
            }
            // Failure branches send a message and then fall out of the switch to the final return
            // 0.
            case TOO_FAR -> source.sendFailure(
                    net.minecraft.network.chat.Component.translatableWithFallback(
                            "command.dwarfs_tyranny.debug.reputation.distance",
                            "Stand within 16 blocks of the dwarf in the same dimension."));
            case NO_REWARD -> source.sendFailure(
                    net.minecraft.network.chat.Component.translatableWithFallback(
                            "command.dwarfs_tyranny.debug.reputation.no_reward",
                            "No item available in the gem-request reward pool."));
            // Any result not named above gets the generic busy or unavailable message.
            default -> source.sendFailure(
                    net.minecraft.network.chat.Component.translatableWithFallback(
                            "command.dwarfs_tyranny.debug.reputation.unavailable",
                            "This dwarf is busy or unavailable. Close menus and try outside combat; gifts require an empty left hand."));
        }
        return 0;
    }

    static LiteralArgumentBuilder<CommandSourceStack> debugInteractCommand() {
        // With no arguments, "interact" shows help. Otherwise both arguments are required, and
        // entity() accepts only a single-entity selector.
        return Commands.literal("interact")
                .executes(context -> showDebugInteractHelp(context.getSource()))
                .then(Commands.argument("dwarf_a", net.minecraft.commands.arguments.EntityArgument
                        .entity())
                        .then(Commands.argument("dwarf_b", net.minecraft.commands.arguments.EntityArgument
                                .entity())
                                .executes(context -> debugInteract(context.getSource(),
                                        net.minecraft.commands.arguments.EntityArgument.getEntity(context,
                                                "dwarf_a"),
                                        net.minecraft.commands.arguments.EntityArgument.getEntity(context,
                                                "dwarf_b")))));
    }

    static int showDebugInteractHelp(CommandSourceStack source) {
        source.sendSuccess(() -> net.minecraft.network.chat.Component.translatableWithFallback(
                "command.dwarfs_tyranny.debug.interact.help",
                "/dwarf debug interact <dwarf_a> <dwarf_b> (single-entity selectors or UUIDs; A and B are animation roles)"),
                false);
        return 1;
    }

    static int debugInteract(CommandSourceStack source,
            net.minecraft.world.entity.Entity first, net.minecraft.world.entity.Entity second) {
        // If either entity is not a DwarfIdleMob, the command fails before any request. Whether
        // both arguments name the same dwarf is left to requestDebugInteraction, which reports
        // SAME_ENTITY.
        if (!(first instanceof DwarfIdleMob a) || !(second instanceof DwarfIdleMob b)) {
            source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.invalid_target",
                    "Both targets must be compatible dwarves."));
            return 0;
        }
        DwarfSocialInteraction.DebugResult result =
                DwarfSocialInteraction.requestDebugInteraction(a, b);
        switch (result) {
            case RESERVED -> {
                source.sendSuccess(() -> net.minecraft.network.chat.Component.translatableWithFallback(
                        "command.dwarfs_tyranny.debug.interact.reserved",
                        "Interaction requested: %s = A, %s = B. Positioning may take up to 8 seconds.",
                        a.getDisplayName(), b.getDisplayName()), false);
                return 1;
            }
            case SAME_ENTITY -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.same_entity",
                    "Choose two different dwarves."));
            case UNSUPPORTED -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.unsupported",
                    "Only villagers, guards, blacksmiths and jewelers can play this interaction."));
            case DIFFERENT_LEVEL -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.dimension",
                    "Both dwarves must be in the same dimension."));
            case TERRAIN -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.terrain",
                    "The dwarves need line of sight and a height difference of at most 1.25 blocks."));
            case BUSY -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.busy",
                    "A dwarf is busy or unavailable. Close menus, stop existing interactions, and try outside combat on dry ground."));
            case DISTANCE -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback(
                    "command.dwarfs_tyranny.debug.interact.distance",
                    "Place the dwarves within 5 blocks of each other."));
            // Any other result sends no message and still returns 0.
            default -> {
            }
        }
        return 0;
    }

    static LiteralArgumentBuilder<CommandSourceStack> debugIdleCommand() {
        // The integer argument accepts only 1 to 5, so other numbers fail at parsing. A dwarf with
        // fewer variants reports INVALID_VARIANT at request time. The "stop" literal is a sibling
        // and cannot clash, because it never parses as an integer.
        return Commands.literal("idle")
                .executes(context -> showDebugIdleHelp(context.getSource()))
                .then(Commands.argument("number", com.mojang.brigadier.arguments.IntegerArgumentType
                                .integer(1, 5))
                        .executes(context -> debugIdle(context.getSource(),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context,
                                        "number"), null))
                        .then(Commands.argument("target", net.minecraft.commands.arguments.EntityArgument
                                        .entity())
                                .executes(context -> debugIdle(context.getSource(),
                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(
                                                context, "number"),
                                        net.minecraft.commands.arguments.EntityArgument.getEntity(context,
                                                "target")))))
                .then(Commands.literal("stop")
                        .executes(context -> debugIdleStop(context.getSource(), null))
                        .then(Commands.argument("target", net.minecraft.commands.arguments.EntityArgument
                                        .entity())
                                .executes(context -> debugIdleStop(context.getSource(),
                                        net.minecraft.commands.arguments.EntityArgument.getEntity(context,
                                                "target")))));
    }

    static int showDebugIdleHelp(CommandSourceStack source) {
        CommandSupport.info(source, "help.debug");
        return 1;
    }

    /**
     * Unlike the gesture path, a failed target resolution is caught here and sent as a failure
     * message. The method then returns null, so both idle executors can return 0 instead of
     * throwing. The raw message is used when it is a Component, and the exception's text
     * otherwise.
     */
    static DwarfIdleMob debugIdleTarget(CommandSourceStack source,
            net.minecraft.world.entity.Entity target) {
        try {
            return CommandSupport.target(source, target);
        } catch (CommandSyntaxException error) {
            source.sendFailure(error.getRawMessage()
                    instanceof net.minecraft.network.chat.Component message
                            ? message
                            : net.minecraft.network.chat.Component.literal(error.getMessage()));
            return null;
        }
    }

    static int debugIdle(CommandSourceStack source, int variant,
            net.minecraft.world.entity.Entity target) {
        DwarfIdleMob dwarf = debugIdleTarget(source, target);
        if (dwarf == null) {
            return 0;
        }

        // The parsed variant goes to the dwarf unchanged. Checks on the variant's range and on
        // held items happen inside requestDebugIdle.
        DwarfIdleMob.DebugIdleResult result = dwarf.requestDebugIdle(variant);
        switch (result) {
            case QUEUED -> {
                source.sendSuccess(() -> net.minecraft.network.chat.Component.translatableWithFallback("command.dwarfs_tyranny.debug.idle.queued", "Idle %s requested for %s. Waiting up to 2 seconds for the dwarf to stop.", variant, dwarf.getDisplayName()), false);
                return 1;
            }
            // The failure message shows this dwarf's own variant count, which can be lower than
            // the parser's limit of 5.
            case INVALID_VARIANT -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback("command.dwarfs_tyranny.debug.idle.invalid_variant", "%s supports idle numbers 1 through %s.", dwarf.getDisplayName(), dwarf.getDebugIdleVariantCount()));
            case ITEM_REQUIRED -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback("command.dwarfs_tyranny.debug.idle.item_required", "Idle 5 requires an item in either hand."));
            case UNAVAILABLE -> source.sendFailure(net.minecraft.network.chat.Component.translatableWithFallback("command.dwarfs_tyranny.debug.idle.unavailable", "This dwarf is busy or cannot safely play an idle. Close its menu and try on dry, level ground outside combat."));
            // Any other result sends no message and returns 0.
            default -> {
            }
        }
        return 0;
    }

    static int debugIdleStop(CommandSourceStack source,
            net.minecraft.world.entity.Entity target) {
        DwarfIdleMob dwarf = debugIdleTarget(source, target);
        if (dwarf == null) {
            return 0;
        }
        // The interrupt is unconditional. The success message and return value of 1 follow even if
        // nothing was playing.
        dwarf.interruptIdleBreak();
        source.sendSuccess(() -> net.minecraft.network.chat.Component.translatableWithFallback(
                "command.dwarfs_tyranny.debug.idle.stopped",
                "Idle or social interaction stopped for %s.", dwarf.getDisplayName()), false);
        return 1;
    }
}
