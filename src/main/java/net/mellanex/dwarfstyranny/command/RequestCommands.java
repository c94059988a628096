/*
 * Builds the "request" command branch for inspecting and steering a dwarf's daily gem request.
 * Most subcommands go through CommandSupport.targeted, which hands each handler a resolved
 * DwarfIdleMob. Each handler calls one DwarfGemRequestSystem operation and reports the outcome in
 * chat. get and info are aliases for the same report; force, reroll, clear, roll and reset change
 * the request, and particle shows the happy particle at level 1 to 3. The item argument needs the
 * CommandBuildContext passed to build so item ids can be parsed.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;

final class RequestCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build(CommandBuildContext buildContext) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("request");
        root.then(CommandSupport.targeted("get", false, RequestCommands::requestInfo));
        root.then(CommandSupport.targeted("info", false, RequestCommands::requestInfo));
        LiteralArgumentBuilder<CommandSourceStack> force = CommandSupport.targeted("force", true, RequestCommands::requestForce);
        // "force <item>" pins a chosen item as today's request, optionally on an explicitly named
        // entity. Plain "force" lets the system pick the item.
        force.then(Commands.argument("item", ItemArgument.item(buildContext))
                        .executes(context -> RequestCommands.forceItem(context, null))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(context -> RequestCommands.forceItem(context, EntityArgument.getEntity(context, "target")))));
        root.then(force);
        root.then(CommandSupport.targeted("reroll", true, RequestCommands::requestReroll));
        root.then(CommandSupport.targeted("clear", true, RequestCommands::requestClear));
        root.then(CommandSupport.targeted("roll", true, RequestCommands::requestRoll));
        root.then(CommandSupport.targeted("reset", true, RequestCommands::requestReset));
        root.then(Commands.literal("particle").requires(source -> source.hasPermission(2))
                .then(Commands.argument("level", IntegerArgumentType.integer(1, 3))
                        .executes(context -> requestParticle(context.getSource(), CommandSupport.target(context.getSource(), null), IntegerArgumentType.getInteger(context, "level")))));
        return root;
    }

    /**
     * explicitTarget is null when no target argument was given, leaving CommandSupport.target to
     * resolve the dwarf. After a successful force the full info report is shown, so the operator
     * sees the stored result.
     */
    private static int forceItem(CommandContext<CommandSourceStack> context, Entity explicitTarget) throws CommandSyntaxException {
        DwarfIdleMob target = CommandSupport.target(context.getSource(), explicitTarget);
        if (!DwarfGemRequestSystem.forceRequestForToday(target, ItemArgument.getItem(context, "item").getItem())) {
            return CommandSupport.fail(context.getSource(), "request.invalid_item");
        }
        return requestInfo(context.getSource(), target);
    }

    private static int requestInfo(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        // The cast relies on commands running on the server, where entity levels are ServerLevel
        // instances.
        ServerLevel level = (ServerLevel) target.level();
        String itemId = DwarfGemRequestSystem.getRequestedGem(target);
        long day = DwarfGemRequestSystem.getCurrentDay(level);
        long rolledDay = DwarfGemRequestSystem.getLastRolledDay(target);
        // An empty id means the dwarf has no request today.
        Component request = itemId.isEmpty()
                ? Component.translatable("command.dwarfs_tyranny.request.none")
                : getItemName(itemId);
        // Long.MIN_VALUE marks a dwarf whose request was never rolled, so it reads as "never"
        // instead of a huge negative day.
        Component history = rolledDay == Long.MIN_VALUE
                ? Component.translatable("command.dwarfs_tyranny.request.never")
                : Component.literal(Long.toString(rolledDay));
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.info", target.getName(), request, itemId.isEmpty() ? "-" : itemId, day, history)
                .withStyle(ChatFormatting.GRAY), false);
        // The config state is printed as a second line, so a disabled system can be told apart
        // from a missing request.
        CommandSupport.info(source, "request.enabled", CommandSupport.state(DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS.get()));
        return 1;
    }

    private static int requestForce(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        if (!DwarfGemRequestSystem.forceRequestForToday(target)) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.request.no_gems"));
            return 0;
        }
        // The id is read back after forcing, because forceRequestForToday chooses the item itself.
        String itemId = DwarfGemRequestSystem.getRequestedGem(target);
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.forced", getItemName(itemId), itemId)
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int requestReroll(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        // The old request is captured and named before rerolling, because the reroll overwrites
        // it.
        String before = DwarfGemRequestSystem.getRequestedGem(target);
        Component beforeName = before.isEmpty()
                ? Component.translatable("command.dwarfs_tyranny.request.none")
                : getItemName(before);
        if (!DwarfGemRequestSystem.rerollRequestForToday(target)) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.request.no_gems"));
            return 0;
        }
        String after = DwarfGemRequestSystem.getRequestedGem(target);
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.rerolled", beforeName, getItemName(after))
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int requestClear(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        DwarfGemRequestSystem.clearRequestForToday(target);
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.cleared"), false);
        return 1;
    }

    private static int requestRoll(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        // A failed roll is still sent as a normal message and returns 1. Force and reroll, by
        // contrast, send a failure and return 0.
        if (!DwarfGemRequestSystem.rollRequestForToday(target)) {
            source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.roll_failed"), false);
            return 1;
        }
        String itemId = DwarfGemRequestSystem.getRequestedGem(target);
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.roll_success", getItemName(itemId), itemId)
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int requestReset(CommandSourceStack source, DwarfIdleMob target) throws CommandSyntaxException {
        DwarfGemRequestSystem.resetRequestDay(target);
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.reset"), false);
        return 1;
    }

    private static int requestParticle(CommandSourceStack source, DwarfIdleMob target, int level) throws CommandSyntaxException {
        // A false return is reported with the particle_missing message and the requested level.
        if (!DwarfGemRequestSystem.spawnHappyParticle((ServerLevel) target.level(), target, level)) {
            source.sendFailure(Component.translatable("command.dwarfs_tyranny.request.particle_missing", level));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("command.dwarfs_tyranny.request.particle_spawned", level)
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Turns a stored id into a display name. A well-formed id of a registered item gives that
     * item's hover name. A malformed id (tryParse returns null) or an unregistered one falls back
     * to the raw text, so the id still prints.
     */
    private static Component getItemName(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName();
        }
        return Component.literal(itemId);
    }
}
