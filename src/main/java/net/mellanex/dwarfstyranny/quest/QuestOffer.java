/*
 * Immutable snapshot of one quest as shown in the king's menu, either a fresh roll or the player's
 * active quest with its current progress. It is sent over the network with write and rebuilt with
 * read, which must read fields in the exact order write writes them. The title and description
 * also serve as localisation fallbacks in which %amount% becomes the amount argument.
 */
package net.mellanex.dwarfstyranny.quest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record QuestOffer(ResourceLocation definitionId, QuestType type, ResourceLocation target, int amount, int progress, int reward, ResourceLocation itemReward, int itemRewardCount, int difficulty, String translationKey, String title,
		String description, boolean active) {
	public String resolvedText() {
		return title.replace("%amount%", Integer.toString(amount));
	}

	public Component titleComponent() {
		// The "%amount%" marker is turned into "%s" so the amount argument fills it both in the
		// translated text and in the fallback.
		return Component.translatableWithFallback(translationKey + ".title", localizationFallback(title), amount);
	}

	public Component descriptionComponent() {
		return Component.translatableWithFallback(translationKey + ".description", localizationFallback(description), amount);
	}

	public boolean hasItemReward() {
		return itemReward != null && itemRewardCount > 0;
	}

	public ItemStack itemRewardStack() {
		if (!hasItemReward())
			return ItemStack.EMPTY;
		// Builds a single stack for display; the stored count is not applied to it.
		return new ItemStack(BuiltInRegistries.ITEM.get(itemReward));
	}

	public void write(FriendlyByteBuf buffer) {
		buffer.writeResourceLocation(definitionId);
		// The type is sent as its enum ordinal, so both sides need the same QuestType constant
		// order.
		buffer.writeVarInt(type.ordinal());
		buffer.writeResourceLocation(target);
		buffer.writeVarInt(amount);
		buffer.writeVarInt(progress);
		buffer.writeVarInt(reward);
		// The item id and count are written only when there is a reward, and read only when this
		// flag is true.
		buffer.writeBoolean(hasItemReward());
		if (hasItemReward()) {
			buffer.writeResourceLocation(itemReward);
			buffer.writeVarInt(itemRewardCount);
		}
		buffer.writeVarInt(difficulty);
		buffer.writeUtf(translationKey, 256);
		buffer.writeUtf(title, 512);
		buffer.writeUtf(description, 1024);
		buffer.writeBoolean(active);
	}

	public static QuestOffer read(FriendlyByteBuf buffer) {
		ResourceLocation id = buffer.readResourceLocation();
		int typeIndex = buffer.readVarInt();
		QuestType[] types = QuestType.values();
		// An out-of-range ordinal fails the read instead of indexing past the enum values.
		if (typeIndex < 0 || typeIndex >= types.length)
			throw new IllegalArgumentException("Invalid quest type index: " + typeIndex);
		ResourceLocation target = buffer.readResourceLocation();
		int amount = buffer.readVarInt();
		int progress = buffer.readVarInt();
		int reward = buffer.readVarInt();
		ResourceLocation itemReward = null;
		int itemRewardCount = 0;
		if (buffer.readBoolean()) {
			itemReward = buffer.readResourceLocation();
			itemRewardCount = buffer.readVarInt();
		}
		int difficulty = buffer.readVarInt();
		return new QuestOffer(id, types[typeIndex], target, amount, progress, reward, itemReward, itemRewardCount, difficulty, buffer.readUtf(256), buffer.readUtf(512),
				buffer.readUtf(1024), buffer.readBoolean());
	}

	private static String localizationFallback(String text) {
		return text.replace("%amount%", "%s");
	}
}
