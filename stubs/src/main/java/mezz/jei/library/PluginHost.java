// Stand-in for JEI's library (the part that loads plugins): registrations collected plainly, and the runtime handed to a @JeiPlugin.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class PluginHost implements ISubtypeRegistration, IExtraIngredientRegistration, IRecipeCategoryRegistration, IRecipeRegistration,
	IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IRecipeManager, IIngredientManager {
	public final List<ItemStack> extraItemStacks = new ArrayList<>();
	public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
	public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
	public final List<ItemInfo> itemInfo = new ArrayList<>();
	public final List<ItemStack> ingredients = new ArrayList<>();
	public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
	public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();

	/** Runs the plugin's registrations in JEI's order, builds the ingredient list, then hands it the runtime. */
	public void load(IModPlugin plugin) {
		plugin.registerItemSubtypes(this);
		plugin.registerExtraIngredients(this);
		plugin.registerCategories(this);
		plugin.registerRecipes(this);
		plugin.registerRecipeCatalysts(this);
		// Only each registered item's default stack goes in here. JEI's list also takes the item
		// variants that the creative tabs show.
		for (Item item : BuiltInRegistries.ITEM) {
			ItemStack stack = new ItemStack(item);
			if (!stack.isEmpty()) addIngredient(stack);
		}
		extraItemStacks.forEach(this::addIngredient);
		plugin.onRuntimeAvailable(this);
	}

	/** The list holds one stack per uid: the item, and its subtype where an interpreter tells stacks of the item apart. */
	private void addIngredient(ItemStack stack) {
		if (ingredients.stream().noneMatch(listed -> uid(listed).equals(uid(stack)))) ingredients.add(stack);
	}

	private String uid(ItemStack stack) {
		ISubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.getItem());
		return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (interpreter == null ? "" : "/" + interpreter.getSubtypeData(stack, UidContext.Ingredient));
	}

	@Override
	public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
		subtypes.put(item, interpreter);
	}

	@Override
	public void addExtraItemStacks(Collection<ItemStack> stacks) {
		extraItemStacks.addAll(stacks);
	}

	@Override
	public IJeiHelpers getJeiHelpers() {
		return this;
	}

	@Override
	public void addRecipeCategories(IRecipeCategory<?>... added) {
		for (IRecipeCategory<?> category : added) {
			if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
				throw new IllegalArgumentException("A category is already registered for " + category.getRecipeType().uid());
			}
		}
	}

	@Override
	public <T> void addRecipes(RecipeType<T> type, List<T> added) {
		recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
	}

	@Override
	public <T> void hideRecipes(RecipeType<T> type, Collection<T> hidden) {
		List<Object> list = recipes.get(type);
		// Hidden recipes are dropped from the stored list for good. JEI keeps hidden recipes
		// registered, and unhideRecipes can show them again.
		if (list != null) list.removeAll(hidden);
	}

	@Override
	public void addItemStackInfo(ItemStack stack, Component... descriptionComponents) {
		itemInfo.add(new ItemInfo(stack, List.of(descriptionComponents)));
	}

	@Override
	public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes) {
		for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst);
	}

	@Override
	public IGuiHelper getGuiHelper() {
		return this;
	}

	@Override
	public IDrawable createDrawableItemLike(ItemLike item) {
		// The drawable draws nothing, where JEI's draws the item.
		return (graphics, x, y) -> {
		};
	}

	@Override
	public IDrawable getRecipeArrow() {
		// The drawable draws nothing, where JEI's draws its arrow texture.
		return (graphics, x, y) -> {
		};
	}

	@Override
	public IRecipeManager getRecipeManager() {
		return this;
	}

	@Override
	public IIngredientManager getIngredientManager() {
		return this;
	}

	@Override
	public Collection<ItemStack> getAllItemStacks() {
		return List.copyOf(ingredients);
	}

	@Override
	public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> added) {
		for (V ingredient : added) {
			if (ingredient instanceof ItemStack stack) addIngredient(stack);
		}
	}

	@Override
	public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
		ingredients.removeAll(removed);
	}

	public record ItemInfo(ItemStack stack, List<Component> description) {
	}
}
