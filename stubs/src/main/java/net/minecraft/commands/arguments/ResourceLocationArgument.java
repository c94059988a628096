// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
	private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(
			Component.translatableWithFallback("argument.id.invalid", "Invalid ID"));

	public static ResourceLocationArgument id() {
		return new ResourceLocationArgument();
	}

	public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, ResourceLocation.class);
	}

	/** Reads an id such as dwarfs_tyranny:path/name (no namespace means minecraft). */
	public static ResourceLocation read(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		while (reader.canRead() && isAllowed(reader.peek())) reader.skip();
		ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
		if (id == null || reader.getCursor() == start) {
			reader.setCursor(start);
			throw ERROR_INVALID.createWithContext(reader);
		}
		return id;
	}

	private static boolean isAllowed(char c) {
		return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
	}

	@Override
	public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
		return read(reader);
	}
}
