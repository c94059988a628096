// Stand-in for JEI's library (the part that loads plugins): plain collecting registrations and a runtime the host
// hands to a @JeiPlugin. Nothing is drawn; a recipe's slots can be laid out and read back.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IScrollGridWidget;
import mezz.jei.api.gui.widgets.ScrollbarVisibility;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class PluginHost implements ISubtypeRegistration, IExtraIngredientRegistration, IRecipeCategoryRegistration, IRecipeRegistration,
	IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IRecipeManager, IIngredientManager {
	public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypeInterpreters = new HashMap<>();
	public final List<ItemStack> extraItemStacks = new ArrayList<>();
	public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
	public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
	public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
	public final List<ItemInfo> itemInfo = new ArrayList<>();
	public final List<ItemStack> ingredients = new ArrayList<>();

	/** Runs the plugin's registrations in JEI's order, builds the ingredient list, then hands it the runtime. */
	public void load(IModPlugin plugin) {
		plugin.registerItemSubtypes(this);
		plugin.registerExtraIngredients(this);
		plugin.registerCategories(this);
		plugin.registerRecipes(this);
		plugin.registerRecipeCatalysts(this);
		for (Item item : BuiltInRegistries.ITEM) {
			ItemStack stack = new ItemStack(item);
			if (!stack.isEmpty()) ingredients.add(stack);
		}
		ingredients.addAll(extraItemStacks);
		plugin.onRuntimeAvailable(this);
	}

	public void unload(IModPlugin plugin) {
		plugin.onRuntimeUnavailable();
	}

	/** The ingredient's identity as JEI keys it: the item's id, plus its subtype data when an interpreter is registered. */
	public String uid(ItemStack stack) {
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		ISubtypeInterpreter<ItemStack> interpreter = subtypeInterpreters.get(stack.getItem());
		Object data = interpreter == null ? null : interpreter.getSubtypeData(stack, UidContext.Ingredient);
		return data == null ? id : id + ":" + data;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getRecipes(RecipeType<T> type) {
		return (List<T>) List.copyOf(recipes.getOrDefault(type, List.of()));
	}

	/** Lays a recipe out through its category, the way JEI shows it: its slots, positioned. */
	@SuppressWarnings("unchecked")
	public <T> List<Slot> layout(RecipeType<T> type, T recipe, GuiGraphics graphics) {
		IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
		List<Slot> slots = new ArrayList<>();
		IFocusGroup focuses = () -> true;
		category.setRecipe(new IRecipeLayoutBuilder() {
			@Override
			public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
				Slot slot = new Slot(role, x, y);
				slots.add(slot);
				return slot;
			}

			@Override
			public IRecipeSlotBuilder addSlot(RecipeIngredientRole role) {
				return addSlot(role, 0, 0);
			}
		}, recipe, focuses);
		category.createRecipeExtras(new IRecipeExtrasBuilder() {
			@Override
			public IRecipeSlotDrawablesView getRecipeSlots() {
				return () -> List.copyOf(slots);
			}

			@Override
			public IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> gridSlots, int columns, int visibleRows) {
				return new ScrollGrid(gridSlots, columns);
			}
		}, recipe, focuses);
		if (graphics != null) category.draw(recipe, () -> slots, graphics, 0, 0);
		return slots;
	}

	@Override
	public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
		if (subtypeInterpreters.putIfAbsent(item, interpreter) != null) throw new IllegalArgumentException("An interpreter is already registered for " + item);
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

	/** An item drawn at JEI's item size, 16 by 16. */
	@Override
	public IDrawable createDrawableItemLike(ItemLike item) {
		return new Drawable(16, 16);
	}

	/** JEI's recipe arrow, 24 by 17. */
	@Override
	public IDrawable getRecipeArrow() {
		return new Drawable(24, 17);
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
			if (ingredient instanceof ItemStack stack) ingredients.add(stack);
		}
	}

	@Override
	public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
		ingredients.removeAll(removed);
	}

	public record ItemInfo(ItemStack stack, List<Component> description) {
	}

	public record Drawable(int width, int height) implements IDrawable {
		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
		}
	}

	public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
		private final RecipeIngredientRole role;
		private final List<ItemStack> stacks = new ArrayList<>();
		private int x;
		private int y;

		Slot(RecipeIngredientRole role, int x, int y) {
			this.role = role;
			this.x = x;
			this.y = y;
		}

		@Override
		public IRecipeSlotBuilder addItemStack(ItemStack stack) {
			stacks.add(stack);
			return this;
		}

		@Override
		public IRecipeSlotBuilder setStandardSlotBackground() {
			return this;
		}

		@Override
		public RecipeIngredientRole getRole() {
			return role;
		}

		@Override
		public List<ItemStack> getItemStacks() {
			return List.copyOf(stacks);
		}

		@Override
		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int x() {
			return x;
		}

		public int y() {
			return y;
		}
	}

	/** Places its slots on a grid of 18-pixel cells from its position. */
	private static final class ScrollGrid implements IScrollGridWidget {
		private final List<IRecipeSlotDrawable> slots;
		private final int columns;

		ScrollGrid(List<IRecipeSlotDrawable> slots, int columns) {
			this.slots = slots;
			this.columns = columns;
			setPosition(0, 0);
		}

		@Override
		public IScrollGridWidget setPosition(int x, int y) {
			for (int i = 0; i < slots.size(); i++) {
				slots.get(i).setPosition(x + i % columns * 18, y + i / columns * 18);
			}
			return this;
		}

		@Override
		public IScrollGridWidget setScrollbarVisibility(ScrollbarVisibility visibility) {
			return this;
		}
	}
}
