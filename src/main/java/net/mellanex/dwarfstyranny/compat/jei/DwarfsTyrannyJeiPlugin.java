/*
 * Publishes the Deepbrew Bottle and separator processing recipes to the JEI recipe viewer as two
 * categories, each drawn by a single category class switched by a flag. Recipes come from
 * client-side synced data in RecipeViewerClientData and are built on each refresh rather than
 * stored as data. JEI first calls the registration hooks, which build and register the initial
 * lists. Once the runtime is available, the plugin listens for data changes and swaps the shown
 * recipes and bottle ingredients live. The stored lists always hold whatever was last handed to
 * JEI, so that the next refresh can hide exactly those.
 */
package net.mellanex.dwarfstyranny.compat.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.mellanex.dwarfstyranny.client.RecipeViewerClientData;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlocks;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;

/**
 * Shows Deepbrew Bottle mappings and separator recipes in JEI.
 */
@JeiPlugin
public final class DwarfsTyrannyJeiPlugin implements IModPlugin {
    /**
     * Both categories share the ViewerRecipe record type and are told apart only by these ids.
     */
    private static final RecipeType<ViewerRecipe> DEEPBREW = RecipeType.create("dwarfs_tyranny", "deepbrew", ViewerRecipe.class);
    private static final RecipeType<ViewerRecipe> SEPARATOR = RecipeType.create("dwarfs_tyranny", "separator", ViewerRecipe.class);
    /**
     * Non-null only between onRuntimeAvailable and onRuntimeUnavailable; refresh does nothing
     * while it is null.
     */
    private IJeiRuntime runtime;
    /**
     * Holds the recipes last registered with JEI, kept so refresh can hide these same instances
     * before it builds replacements.
     */
    private List<ViewerRecipe> deepbrewRecipes = List.of();
    private List<ViewerRecipe> separatorRecipes = List.of();

    @Override
    public net.minecraft.resources.ResourceLocation getPluginUid() {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "jei");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Keys subtypes on the bottle's stored ingredient, so bottles with different ingredients
        // show up as separate JEI entries instead of collapsing into one item.
        registration.registerSubtypeInterpreter(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get(), new ISubtypeInterpreter<ItemStack>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                return DeepbrewBottleItem.getIngredient(stack);
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                var ingredient = DeepbrewBottleItem.getIngredient(stack);
                // A bottle with no ingredient gets an empty legacy subtype string.
                return ingredient == null ? "" : ingredient.toString();
            }
        });
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // Lists one bottle per ingredient known at this point; the first output of a Deepbrew
        // recipe is always its bottle.
        registration.addExtraItemStacks(createDeepbrewRecipes().stream().map(recipe -> recipe.outputs().getFirst()).toList());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // The flag picks the layout: true builds the Deepbrew category and false builds the
        // separator category.
        registration.addRecipeCategories(new ProcessingCategory(gui, true), new ProcessingCategory(gui, false));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(DwarfsTyrannyModBlocks.INFUSION_CAULDRON.get(), DEEPBREW);
        registration.addRecipeCatalyst(DwarfsTyrannyModBlocks.SEPARATOR.get(), SEPARATOR);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Kept in the fields so the first refresh can hide these registration-time recipes.
        deepbrewRecipes = createDeepbrewRecipes();
        separatorRecipes = createSeparatorRecipes();
        registration.addRecipes(DEEPBREW, deepbrewRecipes);
        registration.addRecipes(SEPARATOR, separatorRecipes);
        // Adds JEI information pages for the two blocks, built from the same translation keys as
        // their tooltips.
        registration.addItemStackInfo(new ItemStack(DwarfsTyrannyModBlocks.INFUSION_CAULDRON.get()),
                Component.translatable("tooltip.dwarfs_tyranny.infusion_cauldron.1"),
                Component.translatable("tooltip.dwarfs_tyranny.infusion_cauldron.2"),
                Component.translatable("tooltip.dwarfs_tyranny.infusion_cauldron.3"));
        registration.addItemStackInfo(new ItemStack(DwarfsTyrannyModBlocks.SEPARATOR.get()),
                Component.translatable("tooltip.dwarfs_tyranny.separator.1"),
                Component.translatable("tooltip.dwarfs_tyranny.separator.2"),
                Component.translatable("tooltip.dwarfs_tyranny.separator.3"),
                Component.translatable("tooltip.dwarfs_tyranny.separator.4"));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        this.runtime = runtime;
        // Later syncs call refresh through this listener. The immediate call covers data that
        // arrived before the runtime existed.
        RecipeViewerClientData.setListener(this::refresh);
        refresh();
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        // A no-op listener stops updates reaching this plugin while JEI has no runtime.
        RecipeViewerClientData.setListener(() -> {
        });
        // Clearing the lists keeps the next runtime from hiding recipes that belonged to the old
        // one.
        deepbrewRecipes = List.of();
        separatorRecipes = List.of();
    }

    private void refresh() {
        if (runtime == null) {
            return;
        }
        IRecipeManager recipes = runtime.getRecipeManager();
        // Old recipes must be hidden before the fields are overwritten, or they would stay visible
        // next to the new ones.
        recipes.hideRecipes(DEEPBREW, deepbrewRecipes);
        recipes.hideRecipes(SEPARATOR, separatorRecipes);
        deepbrewRecipes = createDeepbrewRecipes();
        separatorRecipes = createSeparatorRecipes();

        // Keep JEI's ingredient list in sync with the currently supported Deepbrew bottles:
        // drop bottles whose ingredient is no longer supported and add the current ones.
        IIngredientManager ingredients = runtime.getIngredientManager();
        // Copied into a set so each bottle stack can be checked with a quick contains.
        java.util.Set<ResourceLocation> supported = java.util.Set.copyOf(RecipeViewerClientData.deepbrewIngredients());
        List<ItemStack> obsolete = ingredients.getAllItemStacks().stream()
                .filter(stack -> stack.is(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()))
                .filter(stack -> {
                    ResourceLocation ingredient = DeepbrewBottleItem.getIngredient(stack);
                    // Bottles without an ingredient count as obsolete too, so only bottles for
                    // currently supported ingredients stay listed.
                    return ingredient == null || !supported.contains(ingredient);
                })
                .toList();
        if (!obsolete.isEmpty()) {
            ingredients.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, obsolete);
        }
        // Adds one bottle per current recipe; the empty case is skipped so JEI never gets an empty
        // add call.
        if (!deepbrewRecipes.isEmpty()) {
            ingredients.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                    deepbrewRecipes.stream().map(recipe -> recipe.outputs().getFirst()).toList());
        }

        recipes.addRecipes(DEEPBREW, deepbrewRecipes);
        recipes.addRecipes(SEPARATOR, separatorRecipes);
    }

    /** One recipe per synced Deepbrew ingredient, producing the matching bottle. */
    private static List<ViewerRecipe> createDeepbrewRecipes() {
        List<ViewerRecipe> recipes = new ArrayList<>();
        for (ResourceLocation ingredient : RecipeViewerClientData.deepbrewIngredients()) {
            // An id that does not resolve to a real item gives an empty stack (the registry falls
            // back to air), and that ingredient is skipped.
            ItemStack input = new ItemStack(BuiltInRegistries.ITEM.get(ingredient));
            if (input.isEmpty()) {
                continue;
            }
            ItemStack bottle = new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
            DeepbrewBottleItem.setIngredient(bottle, ingredient);
            // The recipe id encodes the ingredient: for minecraft:apple it becomes
            // dwarfs_tyranny:deepbrew/minecraft/apple, so each ingredient has its own id.
            recipes.add(new ViewerRecipe(input, List.of(bottle),
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny",
                            "deepbrew/" + ingredient.getNamespace() + "/" + ingredient.getPath())));
        }
        // Returns an unmodifiable copy, so the list cannot change after it is registered.
        return List.copyOf(recipes);
    }

    /** Separator display recipes for the client level, excluding the synced blacklist. */
    private static List<ViewerRecipe> createSeparatorRecipes() {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        // Returns no recipes when there is no client level yet or the synced data has not arrived;
        // a later refresh fills them in.
        if (level == null || !RecipeViewerClientData.isReady()) {
            return List.of();
        }
        return net.mellanex.dwarfstyranny.recipe.SeparatorRecipeManager
                .getDisplayRecipes(level, RecipeViewerClientData.separatorBlacklist()).stream()
                .map(recipe -> new ViewerRecipe(recipe.input(), recipe.recipe().createResults(), recipe.recipe().id()))
                .toList();
    }

    /**
     * Shared row type for both categories; Deepbrew recipes have exactly one output, while
     * separator recipes may have several.
     */
    public record ViewerRecipe(ItemStack input, List<ItemStack> outputs, net.minecraft.resources.ResourceLocation id) {
    }

    /**
     * Serves both categories. Every layout and drawing choice branches on the deepbrew flag set at
     * construction.
     */
    private static final class ProcessingCategory implements IRecipeCategory<ViewerRecipe> {
        private final IGuiHelper gui;
        private final boolean deepbrew;
        private final IDrawable icon;

        private ProcessingCategory(IGuiHelper gui, boolean deepbrew) {
            this.gui = gui;
            this.deepbrew = deepbrew;
            this.icon = gui.createDrawableItemLike(deepbrew ? DwarfsTyrannyModBlocks.INFUSION_CAULDRON.get() : DwarfsTyrannyModBlocks.SEPARATOR.get());
        }

        @Override
        public RecipeType<ViewerRecipe> getRecipeType() {
            return deepbrew ? DEEPBREW : SEPARATOR;
        }

        @Override
        public Component getTitle() {
            return Component.translatable(deepbrew ? "item.dwarfs_tyranny.deepbrew_bottle" : "block.dwarfs_tyranny.separator");
        }

        @Override
        public int getWidth() {
            return 176;
        }

        @Override
        public int getHeight() {
            // The Deepbrew category is taller so the wrapped description text fits under the
            // slots.
            return deepbrew ? 64 : 58;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, ViewerRecipe recipe, IFocusGroup focuses) {
            if (deepbrew) {
                // Shows a fixed water bucket plus the ingredient as inputs. The single bottle
                // output is shown with a count of three.
                builder.addInputSlot(14, 8).setStandardSlotBackground().addItemStack(new ItemStack(Items.WATER_BUCKET));
                builder.addInputSlot(38, 8).setStandardSlotBackground().addItemStack(recipe.input());
                builder.addOutputSlot(116, 8).setStandardSlotBackground().addItemStack(recipe.outputs().getFirst().copyWithCount(3));
            } else {
                builder.addInputSlot(8, 20).setStandardSlotBackground().addItemStack(recipe.input());
                for (ItemStack output : recipe.outputs()) {
                    // These slots get no position here; createRecipeExtras lays them out in a
                    // grid.
                    builder.addOutputSlot().setStandardSlotBackground().addItemStack(output);
                }
            }
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, ViewerRecipe recipe, IFocusGroup focuses) {
            if (!deepbrew) {
                // Places the separator's output slots into a 3 by 3 grid at x 96 with the
                // scrollbar hidden.
                builder.addScrollGridWidget(builder.getRecipeSlots().getSlots(mezz.jei.api.recipe.RecipeIngredientRole.OUTPUT), 3, 3)
                        .setScrollbarVisibility(mezz.jei.api.gui.widgets.ScrollbarVisibility.DISABLED)
                        .setPosition(96, 0);
            }
        }

        @Override
        public void draw(ViewerRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            // Places the arrow between input and output: at (76, 9) for Deepbrew, right of the
            // second input slot, and at (46, 21) for the separator, right of its single input.
            gui.getRecipeArrow().draw(graphics, deepbrew ? 76 : 46, deepbrew ? 9 : 21);
            if (deepbrew) {
                Font font = Minecraft.getInstance().font;
                int y = 36;
                // Wraps the description to the 176-pixel width and stacks the lines from y 36. At
                // vanilla's 9-pixel line height, three lines end at 63, inside the 64-pixel
                // height.
                for (FormattedCharSequence line : font.split(Component.translatable("tooltip.dwarfs_tyranny.infusion_cauldron.2"), getWidth())) {
                    graphics.drawString(font, line, 0, y, 0xFF404040, false);
                    y += font.lineHeight;
                }
            }
        }

        @Override
        public net.minecraft.resources.ResourceLocation getRegistryName(ViewerRecipe recipe) {
            // Uses the recipe's own id, so within a category each recipe must have a distinct id.
            return recipe.id();
        }
    }
}
