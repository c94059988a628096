// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ItemArgument implements ArgumentType<ItemInput> {
	private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(
			id -> Component.translatableWithFallback("argument.item.id.invalid", "Unknown item '%s'", id));

	private ItemArgument() {
	}

	/** Items are looked up in the item registry itself, which holds the same entries as the context's. */
	public static ItemArgument item(CommandBuildContext context) {
		return new ItemArgument();
	}

	public static <S> ItemInput getItem(CommandContext<S> context, String name) {
		return context.getArgument(name, ItemInput.class);
	}

	@Override
	public ItemInput parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		// In this version only the id is read; the game also parses a component list in square
		// brackets after it.
		ResourceLocation id = ResourceLocationArgument.read(reader);
		if (!BuiltInRegistries.ITEM.containsKey(id)) {
			reader.setCursor(start);
			throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
		}
		return new ItemInput(BuiltInRegistries.ITEM.get(id));
	}
}
