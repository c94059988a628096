/*
 * Assembles the root "debug" literal. It requires permission level 2 and attaches the ai,
 * animation and interaction branches plus a direct "combat" shortcut. DwarfCommands then adds its
 * legacy debug entries to the same root.
 */
package net.mellanex.dwarfstyranny.command.debug;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.mellanex.dwarfstyranny.command.AiCommands;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.command.DwarfCommands;

public final class DebugCommands {

	public static LiteralArgumentBuilder<CommandSourceStack> build() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("debug")
																															.requires(s -> s.hasPermission(2))
																															.then(AiDebugCommands.build())
																															.then(AnimationDebugCommands.build())
																															.then(InteractionDebugCommands.build())
																															.then(CommandSupport.targeted("combat", true, AiCommands::combat));
		// Added to the same root after the requirement is set, so the legacy entries are also
		// gated by permission level 2.
		DwarfCommands.addLegacyDebug(root);
		return root;
	}
}
