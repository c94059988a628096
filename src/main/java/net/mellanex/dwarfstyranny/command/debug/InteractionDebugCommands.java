/*
 * Builds the "interaction" debug commands. "list" prints every id known to DwarfSocialInteraction.
 * "force" first checks a given id against that same list, then asks
 * DwarfSocialInteraction.requestDebugInteraction to reserve an interaction between a dwarf and a
 * partner. The command takes zero, one or two entity arguments. Without a second entity, it
 * searches nearby dwarfs for a partner. The resulting DebugResult becomes either success or a
 * failure translation key.
 */
package net.mellanex.dwarfstyranny.command.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.DwarfSocialInteraction;

final class InteractionDebugCommands {

	static LiteralArgumentBuilder<CommandSourceStack> build() {
		return Commands.literal("interaction")
								.then(Commands.literal("list").executes(c -> {
									CommandSupport.info(c.getSource(), "interaction.list",
											String.join(", ", DwarfSocialInteraction.interactionIds()));
									return 1;
								}))
								.then(Commands.literal("force").then(Commands.argument("interaction", StringArgumentType.word())
																																	 .suggests((c, b) -> SharedSuggestionProvider.suggest(
																																			 DwarfSocialInteraction.interactionIds(), b
																																	 ))
																																	 .executes(c -> force(c, null, null))
																																	 .then(Commands.argument("first", EntityArgument.entity())
																																								 .executes(c -> force(c, EntityArgument.getEntity(
																																										 c, "first"), null))
																																								 .then(Commands.argument("second", EntityArgument.entity())
																																															 .executes(c -> force(c, EntityArgument.getEntity(
																																																	 c, "first"), EntityArgument.getEntity(
																																																	 c, "second")))))));
	}

	private static int force(CommandContext<CommandSourceStack> c, Entity first, Entity second) throws CommandSyntaxException {
		// The id is checked before any dwarf is resolved, so an unknown name fails with
		// "interaction.unknown" even when no target could be found.
		if (!DwarfSocialInteraction.interactionIds().contains(StringArgumentType.getString(c, "interaction"))) {
			return CommandSupport.fail(c.getSource(), "interaction.unknown");
		}
		// When no first entity is given, null leaves the choice of dwarf to CommandSupport.target.
		DwarfIdleMob dwarf = CommandSupport.target(c.getSource(), first);
		DwarfSocialInteraction.DebugResult result;
		if (second == null) {
			// No partner given: try nearby dwarfs, closest first, until one is reserved.
			result = DwarfSocialInteraction.DebugResult.UNSUPPORTED;
			// Searches a box 5 blocks out on each side, with no further distance check, and leaves
			// out the dwarf itself and any dead dwarfs.
			List<DwarfIdleMob> candidates = dwarf.level().getEntitiesOfClass(
					DwarfIdleMob.class,
					dwarf.getBoundingBox().inflate(5.0),
					candidate -> candidate != dwarf && candidate.isAlive()
			);
			// Tries candidates nearest first. The loop keeps each result as it goes, so on overall
			// failure the farthest candidate's result is reported. For example, if A is 1 block
			// away and fails and B is 3 blocks away and is reserved, the command succeeds with B;
			// if both fail, B's result becomes the key.
			candidates.sort(Comparator.comparingDouble(dwarf::distanceToSqr));
			for (DwarfIdleMob other : candidates) {
				result = DwarfSocialInteraction.requestDebugInteraction(dwarf, other);
				if (result == DwarfSocialInteraction.DebugResult.RESERVED) {
					break;
				}
			}
		} else {
			// The explicit partner is resolved through CommandSupport.target in the same way as
			// the first entity.
			result = DwarfSocialInteraction.requestDebugInteraction(dwarf, CommandSupport.target(c.getSource(), second));
		}
		return result == DwarfSocialInteraction.DebugResult.RESERVED ? CommandSupport.success(c.getSource())
				: CommandSupport.fail(c.getSource(), "interaction." + result.name().toLowerCase(Locale.ROOT));
	}
}
