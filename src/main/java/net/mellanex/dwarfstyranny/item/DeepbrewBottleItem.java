/*
 * Makes a single drinkable bottle that carries an ingredient id in its custom data and, when drunk
 * on the server, passes that id to DeepbrewInfusionManager to apply effects. setIngredient writes
 * the id and getIngredient reads it back. finishUsingItem reads the id before the base food logic
 * runs, then hands non-creative drinkers an empty glass bottle.
 */
package net.mellanex.dwarfstyranny.item;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;

public class DeepbrewBottleItem extends Item {
	/**
	 * Key in the stack's custom data tag that holds the id as a string.
	 */
	private static final String INGREDIENT_DATA_KEY = "DwarfsTyrannyDeepbrewIngredient";

	public DeepbrewBottleItem() {
		// Zero nutrition and always-edible food lets the bottle be drunk even on a full hunger
		// bar.
		super(new Item.Properties()
				.stacksTo(1)
				.rarity(Rarity.UNCOMMON)
				.food(new FoodProperties.Builder().nutrition(0).saturationModifier(0.0F).alwaysEdible().build()));
	}

	public static void setIngredient(ItemStack stack, ResourceLocation ingredientId) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack,
				tag -> tag.putString(INGREDIENT_DATA_KEY, ingredientId.toString()));
	}

	/**
	 * Returns null when the stack has no custom data, the key is absent, or the stored string is
	 * not a valid id.
	 */
	public static @Nullable ResourceLocation getIngredient(ItemStack stack) {
		CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		if (customData == null) {
			return null;
		}
		CompoundTag tag = customData.copyTag();
		if (!tag.contains(INGREDIENT_DATA_KEY)) {
			return null;
		}
		return ResourceLocation.tryParse(tag.getString(INGREDIENT_DATA_KEY));
	}

	@Override
	public UseAnim getUseAnimation(ItemStack itemStack) {
		return UseAnim.DRINK;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemStack, Level world, LivingEntity entity) {
		// The id is read before the base call because that call may shrink the stack.
		ResourceLocation ingredientId = getIngredient(itemStack);
		ItemStack remainingStack = super.finishUsingItem(itemStack, world, entity);
		if (ingredientId != null && world instanceof ServerLevel serverLevel) {
			DeepbrewInfusionManager.applyEffects(serverLevel, entity, ingredientId);
		}

		// Creative drinkers get no empty bottle.
		if (entity instanceof Player player && player.getAbilities().instabuild) {
			return remainingStack;
		}

		// A used-up stack is replaced in hand by the empty bottle.
		if (remainingStack.isEmpty()) {
			return new ItemStack(Items.GLASS_BOTTLE);
		}

		// When items remain, the empty bottle goes to the inventory, or is dropped at the player
		// if it does not fit.
		if (entity instanceof Player player) {
			ItemStack emptyBottle = new ItemStack(Items.GLASS_BOTTLE);
			if (!player.getInventory().add(emptyBottle)) {
				player.drop(emptyBottle, false);
			}
		}
		return remainingStack;
	}
}
