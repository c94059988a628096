// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public final class ComponentUtils {
	private ComponentUtils() {
	}

	public static Component fromMessage(Message message) {
		return message instanceof Component component ? component : Component.literal(message.getString());
	}
}
