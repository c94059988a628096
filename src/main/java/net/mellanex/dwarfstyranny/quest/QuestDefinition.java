/*
 * Turns a JSON object into a validated quest template and rolls concrete quest offers from it.
 * fromJson reads every field, fills defaults for optional ones, then rejects out-of-range values
 * with IllegalArgumentException, so a template it returns has in-range amount, reward, weight,
 * difficulty and text lengths. roll then picks random values inside those ranges and builds a
 * QuestOffer. Both the JSON helpers and the roll helpers are static and share no state.
 */
package net.mellanex.dwarfstyranny.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;

/** A data-driven quest instruction. */
public record QuestDefinition(ResourceLocation id, QuestType type, ResourceLocation target,
        int minimumAmount, int maximumAmount, int minimumReward, int maximumReward,
        ResourceLocation itemReward, int minimumItemRewardCount, int maximumItemRewardCount,
        int weight, int difficulty, String translationKey, String title, String description) {
    /**
     * Type and target are required. The item reward is checked inside its own branch, and
     * everything else is checked only after all fields are read.
     */
    public static QuestDefinition fromJson(ResourceLocation id, JsonObject json) {
        QuestType type = QuestType.fromJson(GsonHelper.getAsString(json, "type"));
        ResourceLocation target = ResourceLocation.tryParse(GsonHelper.getAsString(json, "target"));
        if (target == null) throw new IllegalArgumentException("Invalid target resource location");
        IntRange amount = readRange(json, "amount", 1);
        IntRange reward = readRange(json, "reward", 1);
        ResourceLocation itemReward = null;
        IntRange itemRewardCount = new IntRange(0, 0);
        if (json.has("item_reward")) {
            JsonObject itemRewardJson = GsonHelper.getAsJsonObject(json, "item_reward");
            itemReward = ResourceLocation.tryParse(GsonHelper.getAsString(itemRewardJson, "item"));
            // Rejects both unparseable ids and ids that resolve to the air item, so an item reward
            // is never empty.
            if (itemReward == null || BuiltInRegistries.ITEM.get(itemReward) == Items.AIR) {
                throw new IllegalArgumentException("Invalid item reward resource location");
            }
            itemRewardCount = readRange(itemRewardJson, "count", 1);
            if (itemRewardCount.minimum() < 1 || itemRewardCount.maximum() < itemRewardCount.minimum()) {
                throw new IllegalArgumentException("Item reward count must be positive and max must be >= min");
            }
        }
        // Weight and difficulty default to 1, which also passes the checks below.
        int weight = json.has("weight") ? GsonHelper.getAsInt(json, "weight") : 1;
        int difficulty = json.has("difficulty") ? GsonHelper.getAsInt(json, "difficulty") : 1;
        String defaultText = defaultText(type, target);
        // The title falls back first to "text", then to the generated default. The description
        // falls back to the final title.
        String title = json.has("title")
                ? GsonHelper.getAsString(json, "title")
                : json.has("text") ? GsonHelper.getAsString(json, "text") : defaultText;
        String description = json.has("description") ? GsonHelper.getAsString(json, "description") : title;
        // Example: id dwarfstyranny:mining/iron gives "quest.dwarfstyranny.mining.iron".
        String translationKey = json.has("translation_key")
                ? GsonHelper.getAsString(json, "translation_key")
                : "quest." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        if (amount.minimum() < 1 || amount.maximum() < amount.minimum()) {
            throw new IllegalArgumentException("Quest amount must be positive and max must be >= min");
        }
        // Both bounds must be allowed values. For example, min 2 and max 5 is accepted, but a
        // bound of 4 is rejected even though it lies between them.
        if (!validReward(reward.minimum()) || !validReward(reward.maximum()) || reward.maximum() < reward.minimum()) {
            throw new IllegalArgumentException("Quest rewards must be 1, 2, 3 or 5 bars, with max >= min");
        }
        if (weight < 1) throw new IllegalArgumentException("Quest weight must be at least 1");
        if (difficulty < 1 || difficulty > 4) throw new IllegalArgumentException("Quest difficulty must be between 1 and 4");
        // Limits of 256, 512 and 1024 characters for the key, title and description.
        if (translationKey.length() > 256 || title.length() > 512 || description.length() > 1024) {
            throw new IllegalArgumentException("Quest localization text is too long");
        }
        return new QuestDefinition(id, type, target, amount.minimum(), amount.maximum(), reward.minimum(), reward.maximum(),
            itemReward, itemRewardCount.minimum(), itemRewardCount.maximum(), weight, difficulty, translationKey, title, description);
    }

    /**
     * The amount and the item count are each rolled inclusively. The item count is 0 when there is
     * no item reward, which skips its roll.
     */
    public QuestOffer roll(RandomSource random) {
        return new QuestOffer(id, type, target, randomBetween(random, minimumAmount, maximumAmount), 0, rollReward(random),
            itemReward, itemReward == null ? 0 : randomBetween(random, minimumItemRewardCount, maximumItemRewardCount), difficulty,
            translationKey, title, description, false);
    }

    private static boolean validReward(int value) { return value == 1 || value == 2 || value == 3 || value == 5; }
    private int rollReward(RandomSource random) {
        // Keeps only the allowed values within the bounds, each equally likely. For example, min 2
        // and max 5 gives {2, 3, 5}. With bounds accepted by fromJson this array always has at
        // least one entry.
        int[] allowed = IntStream.of(1, 2, 3, 5).filter(value -> value >= minimumReward && value <= maximumReward).toArray();
        return allowed[random.nextInt(allowed.length)];
    }
    private record IntRange(int minimum, int maximum) {}

    private static IntRange readRange(JsonObject json, String name, int defaultValue) {
        // An absent key gives a fixed default, a bare number gives a fixed range, and an object
        // needs both "min" and "max". The range is not validated here; callers check it.
        if (!json.has(name)) return new IntRange(defaultValue, defaultValue);
        JsonElement element = json.get(name);
        if (element.isJsonPrimitive()) {
            int value = element.getAsInt();
            return new IntRange(value, value);
        }
        JsonObject range = element.getAsJsonObject();
        int minimum = GsonHelper.getAsInt(range, "min");
        int maximum = GsonHelper.getAsInt(range, "max");
        return new IntRange(minimum, maximum);
    }

    /** Inclusive random roll. */
    private static int randomBetween(RandomSource random, int minimum, int maximum) {
        // Example: 3..6 calls nextInt(4), which gives 0..3, so the result is 3..6. Equal bounds
        // return at once without using the random source.
        return minimum == maximum ? minimum : minimum + random.nextInt(maximum - minimum + 1);
    }

    private static String defaultText(QuestType type, ResourceLocation target) {
        // The %amount% placeholder stays in the text as written. The biome case has no amount.
        return switch (type) {
            case KILL -> "Kill %amount% " + target;
            case COLLECT -> "Bring %amount% " + target;
            case BREAK -> "Break %amount% " + target;
            case DISCOVER_BIOME -> "Discover " + target;
        };
    }
}
