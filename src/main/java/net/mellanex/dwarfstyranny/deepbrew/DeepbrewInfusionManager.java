/*
 * Loads Deepbrew infusion definitions from JSON files under the deepbrew_infusions data directory
 * and answers lookups against them. Each file names either one item or one item tag, plus an
 * infusion color and a list of mob effects. loadDefinitions parses the files into a
 * DefinitionIndex holding a map keyed by item id and an ordered list of tag entries. That index is
 * held by a ResourceDataCache, which is also returned as the reload listener. Every public lookup
 * gets the index for a resource manager and resolves an item through findDefinition, which prefers
 * an exact item entry over any tag entry; callers then read the color, apply effects or build
 * sorted ingredient lists.
 */
package net.mellanex.dwarfstyranny.deepbrew;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.mellanex.dwarfstyranny.util.ResourceDataCache;

import org.slf4j.Logger;

public final class DeepbrewInfusionManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String DIRECTORY = "deepbrew_infusions";
    /**
     * Used when a file has no infusion_color entry or the entry cannot be read.
     */
    private static final int DEFAULT_INFUSION_COLOR = 0x4F927D;
    /**
     * Built from a resource manager by loadDefinitions; the same object is exposed by
     * reloadListener.
     */
    private static final ResourceDataCache<DefinitionIndex> DEFINITIONS =
            new ResourceDataCache<>(DeepbrewInfusionManager::loadDefinitions);

    public static ResourceManagerReloadListener reloadListener() {
        return DEFINITIONS;
    }

    private DeepbrewInfusionManager() {
    }

    public static boolean isIngredient(final ServerLevel level, final ItemStack ingredientStack) {
        return findDefinition(level, ingredientStack) != null;
    }

    /**
     * Returns every exact ingredient, plus one representative item per tag definition, so that
     * each definition appears once in the creative list. The TreeSet orders ids by their string
     * form and collapses duplicates, so an item that is both an exact entry and a tag pick is
     * listed once.
     */
    public static List<ResourceLocation> getCreativeIngredients(final ResourceManager manager) {
        DefinitionIndex definitions = DEFINITIONS.get(manager);
        TreeSet<ResourceLocation> ingredients = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));

        definitions.exact().keySet().stream()
                .filter(id -> BuiltInRegistries.ITEM.get(id) != Items.AIR)
                .forEach(ingredients::add);

        // Pick a stable representative item for each tag-based definition.
        List<ResourceLocation> candidates = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .map(BuiltInRegistries.ITEM::getKey)
                .sorted(Comparator.comparingInt(DeepbrewInfusionManager::creativeIngredientPriority)
                        .thenComparing(ResourceLocation::toString))
                .toList();
        // Candidates are tried in priority order and the first item whose lookup resolves to this
        // very definition object wins. Items claimed by an exact entry or by an earlier tag
        // definition resolve elsewhere and are skipped. A tag with no such item adds nothing.
        for (InfusionDefinition definition : definitions.tagged()) {
            candidates.stream()
                    .filter(id -> findDefinition(definitions, new ItemStack(BuiltInRegistries.ITEM.get(id))) == definition)
                    .findFirst()
                    .ifPresent(ingredients::add);
        }

        return List.copyOf(ingredients);
    }

    /**
     * Sort key for representative picks. "minecraft:stone" gives 0, "minecraft:dirt" gives 1 and
     * an id outside the minecraft namespace gives 2. Ties are broken by the id string.
     */
    private static int creativeIngredientPriority(final ResourceLocation id) {
        return switch (id.toString()) {
            case "minecraft:stone", "minecraft:white_wool", "minecraft:oak_log", "minecraft:oak_planks" -> 0;
            default -> id.getNamespace().equals("minecraft")
                    ? 1
                    : 2;
        };
    }

    /**
     * Unlike the creative list, this returns every registered item that resolves to any
     * definition, sorted by id string. It scans the whole item registry on each call.
     */
    public static List<ResourceLocation> getIngredients(final ResourceManager manager) {
        DefinitionIndex definitions = DEFINITIONS.get(manager);

        return BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .filter(item -> findDefinition(definitions, new ItemStack(item)) != null)
                .map(BuiltInRegistries.ITEM::getKey)
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
    }

    /**
     * Empty when neither an exact nor a tag definition matches the stack.
     */
    public static OptionalInt getInfusionColor(final ServerLevel level, final ItemStack ingredientStack) {
        InfusionDefinition definition = findDefinition(level, ingredientStack);
        return definition == null ? OptionalInt.empty() : OptionalInt.of(definition.infusionColor());
    }

    /**
     * Unknown ids and items without a definition do nothing. For each effect, nextFloat gives a
     * roll in [0, 1) and the effect is applied only when the roll is below its chance. A chance of
     * 1.0 therefore always applies and 0.0 never does. An effect id missing from the registry at
     * this point is skipped silently.
     */
    public static void applyEffects(final ServerLevel level, final LivingEntity entity, final ResourceLocation ingredientId) {
        if (!BuiltInRegistries.ITEM.containsKey(ingredientId)) {
            return;
        }

        InfusionDefinition definition = findDefinition(level, new ItemStack(BuiltInRegistries.ITEM.get(ingredientId)));

        if (definition == null) {
            return;
        }

        for (EffectDefinition effect : definition.effects()) {
            if (entity.getRandom().nextFloat() >= effect.chance()) {
                continue;
            }

            BuiltInRegistries.MOB_EFFECT.getHolder(effect.effectId()).ifPresent(holder ->
                    entity.addEffect(new MobEffectInstance(
                            holder,
                            effect.durationTicks(),
                            effect.amplifier(),
                            effect.ambient(),
                            effect.showParticles(),
                            effect.showIcon())));
        }
    }

    @Nullable
    private static InfusionDefinition findDefinition(final ServerLevel level, final ItemStack ingredientStack) {
        return findDefinition(DEFINITIONS.get(level.getServer().getResourceManager()), ingredientStack);
    }

    /**
     * Exact item entries are checked first. Tag entries are then tried in load order, and the
     * first match wins. The result is null when nothing matches.
     */
    private static InfusionDefinition findDefinition(final DefinitionIndex definitions, final ItemStack ingredientStack) {
        InfusionDefinition exact = definitions.exact().get(BuiltInRegistries.ITEM.getKey(ingredientStack.getItem()));

        if (exact != null) {
            return exact;
        }

        for (InfusionDefinition definition : definitions.tagged()) {
            if (definition.matchesTag(ingredientStack)) {
                return definition;
            }
        }

        return null;
    }

    /**
     * Files are sorted by full resource id so the load order does not depend on pack listing
     * order. For two exact files naming the same item, putIfAbsent keeps the earlier one. All tag
     * files are kept, and the earlier one wins at lookup. Files that fail to parse are left out.
     */
    private static DefinitionIndex loadDefinitions(final ResourceManager manager) {
        Map<ResourceLocation, InfusionDefinition> exact = new HashMap<>();
        List<InfusionDefinition> tagged = new ArrayList<>();

        manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .forEach(entry -> {
                    InfusionDefinition definition = loadDefinition(entry.getKey(), entry.getValue());

                    if (definition == null) {
                        return;
                    }

                    if (definition.ingredientId() != null) {
                        exact.putIfAbsent(definition.ingredientId(), definition);
                    } else {
                        tagged.add(definition);
                    }
                });

        return new DefinitionIndex(Map.copyOf(exact), List.copyOf(tagged));
    }

    /**
     * Returns null, after logging, when the root is not an object, when both or neither selector
     * is present, when a selector cannot be read, when the item is unknown, when effects is not an
     * array, or when anything throws. A single bad effect is dropped without rejecting the whole
     * file.
     */
    private static @Nullable InfusionDefinition loadDefinition(final ResourceLocation resourceId, final Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            var parsed = JsonParser.parseReader(reader);

            if (!parsed.isJsonObject()) {
                LOGGER.warn("Deepbrew infusion file {} must contain a JSON object", resourceId);
                return null;
            }

            JsonObject root = parsed.getAsJsonObject();
            boolean hasIngredient = root.has("ingredient");
            boolean hasIngredientTag = root.has("ingredient_tag");

            // Equal flags mean both keys are present or both are absent.
            if (hasIngredient == hasIngredientTag) {
                LOGGER.warn("Deepbrew infusion {} must define exactly one of ingredient or ingredient_tag",
                        resourceId);
                return null;
            }

            ResourceLocation ingredientId = readId(root, "ingredient");
            ResourceLocation ingredientTagId = readId(root, "ingredient_tag");

            // A key can be present and still yield null from readId when its value is not a
            // primitive or not a valid id.
            if ((hasIngredient && ingredientId == null) || (hasIngredientTag && ingredientTagId == null)) {
                LOGGER.warn("Invalid deepbrew ingredient selector in {}", resourceId);
                return null;
            }

            // Only item ids are checked against the registry; a tag id is accepted whether or not
            // the tag exists.
            if (ingredientId != null && !BuiltInRegistries.ITEM.containsKey(ingredientId)) {
                LOGGER.warn("Unknown deepbrew ingredient in {}: {}", resourceId, ingredientId);
                return null;
            }
            TagKey<Item> ingredientTag = ingredientTagId == null
                    ? null
                    : TagKey.create(Registries.ITEM, ingredientTagId);
            int infusionColor = readColor(root, "infusion_color", DEFAULT_INFUSION_COLOR, resourceId);
            List<EffectDefinition> effects = new ArrayList<>();
            JsonElement effectsElement = root.get("effects");

            if (effectsElement != null) {
                if (!effectsElement.isJsonArray()) {
                    LOGGER.warn("The effects entry in {} must be an array", resourceId);
                    return null;
                }

                JsonArray effectArray = effectsElement.getAsJsonArray();

                for (JsonElement effectElement : effectArray) {
                    EffectDefinition effect = loadEffect(resourceId, effectElement);

                    if (effect != null) {
                        effects.add(effect);
                    }
                }
            }

            return new InfusionDefinition(ingredientId, ingredientTag, infusionColor, List.copyOf(effects));
        } catch (Exception exception) {
            LOGGER.error("Unable to load deepbrew infusion from {}", resourceId, exception);
            return null;
        }
    }

    /**
     * Parses one effect object. Any exception during parsing, including a value of the wrong type,
     * is caught below, and only this effect is dropped.
     */
    private static @Nullable EffectDefinition loadEffect(final ResourceLocation resourceId, final JsonElement effectElement) {
        if (!effectElement.isJsonObject()) {
            LOGGER.warn("An effect in {} is not a JSON object", resourceId);
            return null;
        }

        try {
            JsonObject effectObject = effectElement.getAsJsonObject();
            ResourceLocation effectId = readId(effectObject, "effect");
            if (effectId == null || !BuiltInRegistries.MOB_EFFECT.containsKey(effectId)) {
                LOGGER.warn("Unknown mob effect in {}: {}", resourceId, effectId);
                return null;
            }

            double durationSeconds = effectObject.has("duration_seconds")
                    ? effectObject.get("duration_seconds").getAsDouble()
                    : 30.0;

            int durationTicks;

            // A negative duration becomes -1 ticks. Otherwise seconds times 20 are rounded, capped
            // at Integer.MAX_VALUE before the cast so the long result cannot wrap, and raised to
            // at least 1. For example, 1.5 s gives 30 ticks, and 0.01 s rounds to 0 and becomes 1.
            if (durationSeconds < 0.0) {
                durationTicks = -1;
            } else {
                durationTicks = Math.max(1, (int) Math.min(Math.round(durationSeconds * 20.0), Integer.MAX_VALUE));
            }

            int level = effectObject.has("level") ? effectObject.get("level").getAsInt() : 1;
            // The file uses a 1-based level while the effect instance takes a 0-based amplifier,
            // clamped to 0..255. Level 3 gives 2, levels 0 and below give 0, and 300 gives 255.
            int amplifier = Math.max(0, Math.min(level, 256) - 1);
            float chance = effectObject.has("chance") ? effectObject.get("chance").getAsFloat() : 1.0F;
            // Clamped to [0, 1], so out-of-range values act as never or always in applyEffects.
            chance = Math.max(0.0F, Math.min(chance, 1.0F));

            boolean ambient = readBoolean(effectObject, "ambient", false);
            boolean showParticles = readBoolean(effectObject, "show_particles", true);
            boolean showIcon = readBoolean(effectObject, "show_icon", true);

            return new EffectDefinition(
                    effectId,
                    durationTicks,
                    amplifier,
                    chance,
                    ambient,
                    showParticles,
                    showIcon);
        } catch (Exception exception) {
            LOGGER.error("Invalid mob effect in deepbrew infusion file {}", resourceId, exception);
            return null;
        }
    }

    /**
     * Returns null when the member is missing or is not a primitive, and ResourceLocation.tryParse
     * returns null for text that is not a valid id.
     */
    private static @Nullable ResourceLocation readId(final JsonObject object, final String member) {
        if (!object.has(member) || !object.get(member).isJsonPrimitive()) {
            return null;
        }

        return ResourceLocation.tryParse(object.get(member).getAsString());
    }

    /**
     * A present but unconvertible value may throw, which the caller's catch turns into a dropped
     * effect.
     */
    private static boolean readBoolean(final JsonObject object, final String member, final boolean defaultValue) {
        return object.has(member) ? object.get(member).getAsBoolean() : defaultValue;
    }

    /**
     * Accepts a JSON number from 0 to 0xFFFFFF, or a string of exactly six hex digits with an
     * optional "#" or "0x" prefix. For example, "#FF8800" gives 0xFF8800. A missing or
     * non-primitive member returns the default without a warning, while a malformed one logs a
     * warning and returns the default.
     */
    private static int readColor(
            final JsonObject object,
            final String member,
            final int defaultColor,
            final ResourceLocation resourceId) {

        if (!object.has(member) || !object.get(member).isJsonPrimitive()) {
            return defaultColor;
        }

        try {
            var element = object.get(member);

            if (element.getAsJsonPrimitive().isNumber()) {
                int color = element.getAsInt();

                if (color < 0 || color > 0xFFFFFF) {
                    throw new IllegalArgumentException("Color is outside the RGB range");
                }

                return color;
            }

            String value = element.getAsString().trim();

            if (value.startsWith("#")) {
                value = value.substring(1);
            } else if (value.startsWith("0x") || value.startsWith("0X")) {
                value = value.substring(2);
            }

            if (!value.matches("[0-9a-fA-F]{6}")) {
                throw new IllegalArgumentException("Expected a six-digit RGB color");
            }

            return Integer.parseInt(value, 16);
        } catch (Exception exception) {
            // The default is shown as six uppercase hex digits, matching the string format the
            // file accepts.
            LOGGER.warn(
                    "Invalid {} in deepbrew infusion {}. Using #{} instead",
                    member,
                    resourceId,
                    String.format("%06X", defaultColor));

            return defaultColor;
        }
    }

    /**
     * loadDefinition guarantees that exactly one of ingredientId and ingredientTag is non-null.
     */
    private record InfusionDefinition(
            @Nullable ResourceLocation ingredientId,
            @Nullable TagKey<Item> ingredientTag,
            int infusionColor,
            List<EffectDefinition> effects
    ) {
        /**
         * Always false for exact-item definitions, since their tag is null.
         */
        private boolean matchesTag(final ItemStack stack) {
            return ingredientTag != null && stack.is(ingredientTag);
        }
    }

    /**
     * durationTicks is -1 for a negative duration and otherwise at least 1, and amplifier is
     * already 0-based.
     */
    private record EffectDefinition(
            ResourceLocation effectId,
            int durationTicks,
            int amplifier,
            float chance,
            boolean ambient,
            boolean showParticles,
            boolean showIcon
    ) {
    }

    /**
     * tagged keeps the sorted file order, and findDefinition depends on that order to pick the
     * first matching tag.
     */
    private record DefinitionIndex(
            Map<ResourceLocation, InfusionDefinition> exact,
            List<InfusionDefinition> tagged
    ) {
    }
}
