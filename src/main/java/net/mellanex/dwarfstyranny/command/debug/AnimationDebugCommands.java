/*
 * Builds the "animation" debug commands for a dwarf. "stop" interrupts its idle break. "play"
 * queues a named animation, either "sit" or "idle_N", on the command target or on an explicitly
 * given entity. Both the name suggestions and play ask the resolved dwarf for its idle variant
 * count, so the valid names depend on that dwarf. Each DwarfIdleMob result becomes either a
 * success message or a failure translation key.
 */
package net.mellanex.dwarfstyranny.command.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;

final class AnimationDebugCommands {

	static LiteralArgumentBuilder<CommandSourceStack> build() {
		return Commands.literal("animation")
								.then(CommandSupport.targeted("stop", true, (source, dwarf) -> {
									dwarf.interruptIdleBreak();
									return CommandSupport.success(source);
								}))
								.then(Commands.literal("play")
															.then(Commands.argument("animation", StringArgumentType.word())
																						.suggests((c, b) -> {
																							try {
																								// The target argument comes after the name, so
																								// suggestions resolve the dwarf with no explicit
																								// entity. If that throws, an empty suggestion list
																								// is returned instead of an error.
																								DwarfIdleMob dwarf = CommandSupport.target(c.getSource(), null);
																								return SharedSuggestionProvider.suggest(
																										Stream.concat(
																												Stream.of("sit"),
																												IntStream.rangeClosed(1, dwarf.getDebugIdleVariantCount())
																														 .mapToObj(i -> "idle_" + i)
																										),
																										b
																								);
																							} catch (CommandSyntaxException e) {
																								return b.buildFuture();
																							}
																						})
																						.executes(c -> play(c, null))
																						.then(Commands.argument("target", EntityArgument.entity())
																													.executes(c -> play(c, EntityArgument.getEntity(c, "target"))))));
	}

	private static int play(CommandContext<CommandSourceStack> c, Entity target) throws CommandSyntaxException {
		DwarfIdleMob dwarf = CommandSupport.target(c.getSource(), target);
		String animation = StringArgumentType.getString(c, "animation");
		// "sit" is checked before the idle names and has its own single failure key.
		if (animation.equals("sit")) {
			DwarfIdleMob.DebugIdleResult result = dwarf.requestDebugSit();
			return result == DwarfIdleMob.DebugIdleResult.QUEUED ? CommandSupport.success(c.getSource())
					: CommandSupport.fail(c.getSource(), "animation.sit.unavailable");
		}
		// Builds each candidate name and compares it with the input. With a count of 3, "idle_2"
		// matches at i = 2, while "idle_5" or "idle_0" falls through to the unknown key.
		for (int i = 1; i <= dwarf.getDebugIdleVariantCount(); i++) {
			if (animation.equals("idle_" + i)) {
				DwarfIdleMob.DebugIdleResult result = dwarf.requestDebugIdle(i);
				return result == DwarfIdleMob.DebugIdleResult.QUEUED ? CommandSupport.success(c.getSource())
						: CommandSupport.fail(c.getSource(), "animation." + result.name().toLowerCase(Locale.ROOT));
			}
		}
		return CommandSupport.fail(c.getSource(), "animation.unknown");
	}
}
