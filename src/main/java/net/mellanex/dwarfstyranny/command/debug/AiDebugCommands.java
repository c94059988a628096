/*
 * Builds the "ai" branch of the debug command tree. Most subcommands go through
 * CommandSupport.targeted, which passes each handler the command source and a resolved dwarf; the
 * handlers then report through AiCommands and CommandSupport. The "brain" branch adds the running
 * goal list to the normal info report. The "overlay" branch hands off to AiDebugOverlay, which
 * works on the calling player and not on a dwarf.
 */
package net.mellanex.dwarfstyranny.command.debug;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.mellanex.dwarfstyranny.command.AiCommands;
import net.mellanex.dwarfstyranny.command.CommandSupport;

final class AiDebugCommands {

	static LiteralArgumentBuilder<CommandSourceStack> build() {
		return Commands.literal("ai")
								.then(CommandSupport.targeted("info", true, AiCommands::info))
								.then(CommandSupport.targeted("path", true, AiCommands::path))
								.then(CommandSupport.targeted("brain", true, (source, dwarf) -> {
									AiCommands.info(source, dwarf);
									// Lists only goals that are running, by simple class name, in
									// the selector's own order and capped at 12. If no goal is
									// running, the report gets an empty string.
									List<String> goals = dwarf.goalSelector.getAvailableGoals().stream()
																					.filter(WrappedGoal::isRunning)
																					.map(g -> g.getGoal().getClass().getSimpleName())
																					.limit(12)
																					.toList();
									CommandSupport.info(source, "ai.goals", String.join(", ", goals));
									// Returns 1 as the command result; like "lod", this branch
									// reports through info rather than CommandSupport.success.
									return 1;
								}))
								.then(CommandSupport.targeted("combat", true, AiCommands::combat))
								.then(CommandSupport.targeted("lod", true, (source, dwarf) -> {
									CommandSupport.info(source, "ai.lod", AiCommands.lodName(dwarf), dwarf.secondaryAiIntervalMultiplier());
									return 1;
								}))
								.then(CommandSupport.targeted("reset", true, (source, dwarf) -> {
									AiCommands.reset(source, dwarf);
									// The reset is applied first, and the success message follows
									// it.
									return CommandSupport.success(source);
								}))
								.then(Commands.literal("overlay")
															.executes(c -> AiDebugOverlay.toggle(c.getSource()))
															.then(Commands.literal("on").executes(c -> AiDebugOverlay.set(c.getSource(), true)))
															.then(Commands.literal("off").executes(c -> AiDebugOverlay.set(c.getSource(), false))));
	}
}
