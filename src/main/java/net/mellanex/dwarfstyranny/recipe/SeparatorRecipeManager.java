/*
 * Works out how to undo a crafting recipe. For a given stack it looks for a crafting recipe whose
 * result is that stack and fills the grid with one default item per ingredient. It then checks
 * that the recipe really matches that grid and assembles the same result. The consumed ingredients
 * become the results of a SeparatorRecipe, together with how many input items one reversal takes.
 * find keeps the cheapest candidate by compare, findExact rebuilds one named recipe, and
 * getDisplayRecipes lists the best recipe for each distinct input stack for previews. Damageable
 * items, blacklisted items and recipes that fail any check are never reversed.
 */
package net.mellanex.dwarfstyranny.recipe;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class SeparatorRecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private SeparatorRecipeManager() {
    }

    public static Optional<SeparatorRecipe> find(Level level, ItemStack stack) {
        // Runs only on the server side, because the blacklist lookup needs the server's resource
        // manager.
        if (level == null || level.isClientSide || stack.isEmpty() || hasDurability(stack) || SeparatorBlacklist.isBlacklisted(level, stack)) {
            return Optional.empty();
        }

        SeparatorRecipe best = null;
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            SeparatorRecipe candidate = build(level, stack, holder);
            // A candidate replaces the current best only when compare ranks it strictly lower.
            // compare breaks every tie down to the recipe ID, so the choice does not depend on
            // iteration order.
            if (candidate != null && (best == null || compare(candidate, best) < 0)) {
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }

    public static Optional<SeparatorRecipe> findExact(Level level, ItemStack stack, ResourceLocation id) {
        if (level == null || level.isClientSide || stack.isEmpty() || hasDurability(stack) || id == null
                || SeparatorBlacklist.isBlacklisted(level, stack)) {
            return Optional.empty();
        }

        Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(id);
        if (holder.isEmpty() || !(holder.get().value() instanceof CraftingRecipe crafting)
                || crafting.getType() != RecipeType.CRAFTING) {
            return Optional.empty();
        }

        SeparatorRecipe recipe = build(level, stack, new RecipeHolder<>(id, crafting));
        // The stack must hold exactly one craft's output. For example, a recipe that yields 4
        // items is returned only for a stack of 4.
        return recipe != null && recipe.inputCount() == stack.getCount() ? Optional.of(recipe) : Optional.empty();
    }

    private static boolean hasDurability(ItemStack stack) {
        return stack.has(DataComponents.MAX_DAMAGE) || stack.isDamageableItem();
    }

    /**
     * Treats each crafting recipe's own result as the input to preview. Results are grouped by
     * item and then by exact components, and the best recipe by compare is kept for each group.
     * The list is sorted by recipe ID string. A recipe that throws is logged at debug level and
     * skipped, so one broken recipe does not stop the listing.
     */
    public static List<DisplayRecipe> getDisplayRecipes(Level level, Set<ResourceLocation> blacklist) {
        Map<Item, List<DisplayRecipe>> byItem = new LinkedHashMap<>();
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            try {
                ItemStack input = holder.value().getResultItem(level.registryAccess());
                if (input.isEmpty() || hasDurability(input) || blacklist.contains(BuiltInRegistries.ITEM.getKey(input.getItem()))) {
                    continue;
                }
                SeparatorRecipe candidate = build(level, input, holder);
                if (candidate == null) {
                    continue;
                }

                List<DisplayRecipe> variants = byItem.computeIfAbsent(input.getItem(), item -> new ArrayList<>());
                int index = 0;
                while (index < variants.size()
                        && !ItemStack.isSameItemSameComponents(variants.get(index).input(), input)) {
                    index++;
                }
                // The preview stack is sized to inputCount, so it shows how many items one
                // separation consumes.
                DisplayRecipe display = new DisplayRecipe(input.copyWithCount(candidate.inputCount()), candidate);
                if (index == variants.size()) {
                    variants.add(display);
                } else if (compare(candidate, variants.get(index).recipe()) < 0) {
                    variants.set(index, display);
                }
            } catch (RuntimeException exception) {
                LOGGER.debug("Cannot preview crafting recipe {} for the Separator", holder.id(), exception);
            }
        }

        return byItem.values().stream()
                .flatMap(Collection::stream)
                .sorted(Comparator.comparing(display -> display.recipe().id().toString()))
                .toList();
    }

    public record DisplayRecipe(ItemStack input, SeparatorRecipe recipe) {
    }

    /**
     * Ranks recipes by materials returned per input item, comparing materialCount/inputCount by
     * cross-multiplying in long. Example: A returns 4 materials for 1 item and B returns 9 for 4
     * items. That gives 4·4 = 16 against 9·1 = 9, so B ranks first (2.25 per item against 4). Ties
     * prefer the minecraft namespace, then the lower ID string.
     */
    private static int compare(SeparatorRecipe first, SeparatorRecipe second) {
        long firstCost = (long) first.materialCount * second.inputCount;
        long secondCost = (long) second.materialCount * first.inputCount;
        int comparison = Long.compare(firstCost, secondCost);
        if (comparison != 0) {
            return comparison;
        }
        comparison = Boolean.compare(
                !first.id.getNamespace().equals("minecraft"),
                !second.id.getNamespace().equals("minecraft")
        );
        return comparison != 0 ? comparison : first.id.toString().compareTo(second.id.toString());
    }

    private static SeparatorRecipe build(
            Level level,
            ItemStack stack,
            RecipeHolder<CraftingRecipe> holder
    ) {
        try {
            CraftingRecipe recipe = holder.value();
            ItemStack output = recipe.getResultItem(level.registryAccess());
            if (output.isEmpty()
                    || hasDurability(output)
                    || !ItemStack.isSameItemSameComponents(stack, output)
                    || output.getCount() > Math.min(64, stack.getMaxStackSize())) {
                return null;
            }

            List<Ingredient> ingredients = recipe.getIngredients();
            if (ingredients.isEmpty()) {
                return null;
            }

            int width;
            int height;
            if (recipe instanceof ShapedRecipe shaped) {
                width = shaped.getWidth();
                height = shaped.getHeight();
            } else {
                // Recipes that are not shaped are laid out in a 3×3 grid, with their ingredients
                // filling slots in list order and the remaining slots left empty.
                width = 3;
                height = 3;
            }
            if (width < 1 || height < 1 || width > 9 || height > 9 || ingredients.size() > width * height) {
                return null;
            }

            List<ItemStack> grid = new ArrayList<>(width * height);
            for (int slot = 0; slot < width * height; slot++) {
                if (slot >= ingredients.size() || ingredients.get(slot).isEmpty()) {
                    grid.add(ItemStack.EMPTY);
                    continue;
                }

                ItemStack ingredient = defaultIngredient(ingredients.get(slot));
                // A slot with no usable item rejects the recipe. So does a recipe that needs the
                // item being separated, since reversing it would hand that item back.
                if (ingredient.isEmpty() || ingredient.is(stack.getItem())) {
                    return null;
                }
                grid.add(ingredient);
            }

            CraftingInput input = CraftingInput.of(width, height, grid);
            // matches and assemble confirm that the chosen default items really craft the same
            // result and count. This rejects recipes whose ingredient list does not describe how
            // they are crafted.
            if (!recipe.matches(input, level)) {
                return null;
            }
            ItemStack assembled = recipe.assemble(input, level.registryAccess());
            if (!ItemStack.isSameItemSameComponents(assembled, output) || assembled.getCount() != output.getCount()) {
                return null;
            }
            List<ItemStack> remainders = recipe.getRemainingItems(input);
            if (remainders.size() != input.size()) {
                return null;
            }

            // Only ingredients that are consumed (leave no remainder) are given back.
            List<ItemStack> results = new ArrayList<>();
            int materialCount = 0;
            for (int slot = 0; slot < input.size(); slot++) {
                ItemStack ingredient = input.getItem(slot);
                // Slots that leave a remainder are skipped, so an ingredient that stays in the
                // grid after crafting is not counted or returned.
                if (ingredient.isEmpty() || !remainders.get(slot).isEmpty()) {
                    continue;
                }
                // Each consumed slot returns one item, and addResult merges equal items. For
                // example, eight slots of the same item give one stack of eight and a
                // materialCount of 8.
                addResult(results, ingredient.copyWithCount(1));
                materialCount++;
            }
            return results.isEmpty()
                    ? null
                    : new SeparatorRecipe(holder.id(), output.getCount(), materialCount, results);
        } catch (RuntimeException exception) {
            LOGGER.debug("Cannot reverse crafting recipe {} for the Separator", holder.id(), exception);
            return null;
        }
    }

    /**
     * Orders candidates by ingredientPriority first and then by item ID string, so the same
     * default is chosen on every run.
     */
    private static final Comparator<ItemStack> INGREDIENT_ORDER =
            Comparator.comparingInt(SeparatorRecipeManager::ingredientPriority)
                    .thenComparing(candidate -> BuiltInRegistries.ITEM.getKey(candidate.getItem()).toString());

    /**
     * Takes a single item from each option the ingredient lists, keeps only those the ingredient
     * accepts, and returns the first by INGREDIENT_ORDER. It returns EMPTY if none qualify.
     */
    private static ItemStack defaultIngredient(Ingredient ingredient) {
        ItemStack best = ItemStack.EMPTY;
        for (ItemStack candidate : ingredient.getItems()) {
            if (candidate.isEmpty()) {
                continue;
            }
            ItemStack single = candidate.copyWithCount(1);
            if (ingredient.test(single) && (best.isEmpty() || INGREDIENT_ORDER.compare(single, best) < 0)) {
                best = single;
            }
        }
        return best;
    }

    /**
     * Vanilla stone and items starting with oak_ rank 0, stripped oak items 1, other vanilla items
     * 2 and items from other namespaces 3. An ingredient that accepts oak_planks therefore yields
     * oak_planks.
     */
    private static int ingredientPriority(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("minecraft")) {
            return 3;
        }
        String path = id.getPath();
        if (path.equals("stone") || path.startsWith("oak_")) {
            return 0;
        }
        if (path.startsWith("stripped_oak_")) {
            return 1;
        }
        return 2;
    }

    /**
     * Adds one item to the first equal stack that still has room. A full stack makes the next
     * equal item start a new stack.
     */
    private static void addResult(List<ItemStack> results, ItemStack stack) {
        for (ItemStack existing : results) {
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                existing.grow(1);
                return;
            }
        }
        results.add(stack);
    }

    /**
     * Holds an immutable list of result stacks. createResults hands out fresh copies, because
     * ItemStack is mutable and callers would otherwise change the stored results.
     */
    public static final class SeparatorRecipe {
        private final ResourceLocation id;
        private final int inputCount;
        private final int materialCount;
        private final List<ItemStack> results;

        private SeparatorRecipe(ResourceLocation id, int inputCount, int materialCount, List<ItemStack> results) {
            this.id = id;
            this.inputCount = inputCount;
            this.materialCount = materialCount;
            this.results = List.copyOf(results);
        }

        public ResourceLocation id() {
            return id;
        }

        public int inputCount() {
            return inputCount;
        }

        public List<ItemStack> createResults() {
            List<ItemStack> copies = new ArrayList<>(results.size());
            for (ItemStack result : results) {
                copies.add(result.copy());
            }
            return copies;
        }
    }
}
