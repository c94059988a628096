// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
	/** Carries a component as its JSON text (the game sends NBT; same content). */
	public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
			(buf, component) -> buf.writeUtf(Component.Serializer.serialize(component).toString(), 262144),
			buf -> Component.Serializer.deserialize(JsonParser.parseString(buf.readUtf(262144))));
}
