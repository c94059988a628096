// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public final class ItemStack implements DataComponentHolder {
	public static final ItemStack EMPTY = new ItemStack((Void) null);

	private final Item item;
	private final PatchedDataComponentMap components;
	private int count;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(Holder<Item> item) {
		this(item.value(), 1);
	}

	public ItemStack(Holder<Item> item, int count) {
		this(item.value(), count);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
		this.components = new PatchedDataComponentMap(this.item == null ? DataComponentMap.EMPTY : this.item.components());
	}

	private ItemStack(Void unused) {
		this.item = null;
		this.count = 0;
		this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
	}

	private ItemStack(Item item, int count, PatchedDataComponentMap components) {
		this.item = item;
		this.count = count;
		this.components = components;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public Holder<Item> getItemHolder() {
		return getItem().builtInRegistryHolder();
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return getItemHolder().is(tag);
	}

	public boolean is(Predicate<Holder<Item>> predicate) {
		return predicate.test(getItemHolder());
	}

	public boolean is(Holder<Item> holder) {
		return getItem() == holder.value();
	}

	public boolean is(HolderSet<Item> set) {
		return set.stream().anyMatch(this::is);
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void limitSize(int max) {
		if (!isEmpty() && count > max) setCount(max);
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/** Shrinks the stack unless the entity is a player with infinite materials. */
	public void consume(int amount, LivingEntity entity) {
		if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	public ItemStack copyAndClear() {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		setCount(0);
		return copy;
	}

	// Components

	@Override
	public DataComponentMap getComponents() {
		return isEmpty() ? DataComponentMap.EMPTY : components;
	}

	public <T> T set(DataComponentType<? super T> type, T value) {
		return this == EMPTY ? null : components.set(type, value);
	}

	public <T, U> T update(DataComponentType<T> type, T fallback, U argument, BiFunction<T, U, T> updater) {
		return set(type, updater.apply(getOrDefault(type, fallback), argument));
	}

	public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
		return set(type, updater.apply(getOrDefault(type, fallback)));
	}

	public <T> T remove(DataComponentType<? extends T> type) {
		return components.remove(type);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void applyComponents(DataComponentMap map) {
		for (var entry : map) components.set((DataComponentType) entry.type(), entry.value());
	}

	// Durability

	public int getMaxStackSize() {
		return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
	}

	public boolean isStackable() {
		return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
	}

	public boolean isDamageableItem() {
		return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
	}

	public boolean isDamaged() {
		return isDamageableItem() && getDamageValue() > 0;
	}

	public int getDamageValue() {
		return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
	}

	public void setDamageValue(int damage) {
		set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage()));
	}

	public int getMaxDamage() {
		return getOrDefault(DataComponents.MAX_DAMAGE, 0);
	}

	/** Adds damage; at the maximum the stack breaks and loses one item. Players with infinite materials take none. */
	public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
		// Unlike the game, Unbreaking and other durability effects are not applied, and no
		// durability trigger fires.
		if (!isDamageableItem() || amount <= 0 || entity != null && entity.hasInfiniteMaterials()) return;
		int damage = getDamageValue() + amount;
		setDamageValue(damage);
		if (damage >= getMaxDamage()) {
			Item broken = getItem();
			shrink(1);
			// The game does not reset damage after a break; this stub does.
			setDamageValue(0);
			onBreak.accept(broken);
		}
	}

	public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
		// The game's break callback tells the entity its equipment broke; here the callback does
		// nothing.
		if (entity.level() instanceof ServerLevel level) hurtAndBreak(amount, level, entity, broken -> {
		});
	}

	/** The stack's attribute modifiers after ItemAttributeModifierEvent listeners changed them. */
	public ItemAttributeModifiers getAttributeModifiers() {
		ItemAttributeModifiers defaults = getItem().getDefaultAttributeModifiers(this);
		if (isEmpty()) return defaults;
		ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, defaults);
		NeoForge.EVENT_BUS.post(event);
		return event.build();
	}

	public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
		// The game also passes the modifiers of the stack's enchantments to action; this does not.
		for (ItemAttributeModifiers.Entry entry : getAttributeModifiers().modifiers())
			if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
	}

	public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
		return isEmpty() ? null : capability.getCapability(this, context);
	}

	public <T> T getCapability(ItemCapability<T, Void> capability) {
		return getCapability(capability, null);
	}

	// Use

	public InteractionResult useOn(UseOnContext context) {
		return getItem().useOn(context);
	}

	public float getDestroySpeed(BlockState state) {
		return getItem().getDestroySpeed(this, state);
	}

	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return getItem().use(level, player, hand);
	}

	public ItemStack finishUsingItem(Level level, LivingEntity entity) {
		return getItem().finishUsingItem(this, level, entity);
	}

	public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
		getItem().releaseUsing(this, level, entity, timeLeft);
	}

	public void onUseTick(Level level, LivingEntity entity, int remaining) {
		getItem().onUseTick(level, entity, this, remaining);
	}

	public int getUseDuration(LivingEntity entity) {
		return getItem().getUseDuration(this, entity);
	}

	public UseAnim getUseAnimation() {
		return getItem().getUseAnimation(this);
	}

	public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
		if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
	}

	public boolean hurtEnemy(LivingEntity target, Player attacker) {
		// The game also awards the item-used statistic when hurtEnemy returns true; this stub
		// awards none.
		return getItem().hurtEnemy(this, target, attacker);
	}

	public void postHurtEnemy(LivingEntity target, Player attacker) {
		getItem().postHurtEnemy(this, target, attacker);
	}

	public void mineBlock(Level level, BlockState state, BlockPos pos, Player miner) {
		getItem().mineBlock(this, level, state, pos, miner);
	}

	public boolean isCorrectToolForDrops(BlockState state) {
		return getItem().isCorrectToolForDrops(this, state);
	}

	public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
		return getItem().interactLivingEntity(this, player, target, hand);
	}

	// Names and enchantments

	public Component getHoverName() {
		Component custom = get(DataComponents.CUSTOM_NAME);
		return custom != null ? custom : getItem().getName(this);
	}

	public Component getDisplayName() {
		// The game also colours this by rarity, italicises custom names and adds an item hover
		// event.
		return Component.literal("[").append(getHoverName()).append("]");
	}

	public Rarity getRarity() {
		// The game raises the rarity of enchanted stacks; this returns the component as is.
		return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
	}

	public boolean isEnchanted() {
		return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
	}

	public boolean isEnchantable() {
		return getItem().isEnchantable(this) && !isEnchanted();
	}

	public ItemEnchantments getEnchantments() {
		return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
	}

	public void enchant(Holder<Enchantment> enchantment, int level) {
		set(DataComponents.ENCHANTMENTS, getEnchantments().with(enchantment, level));
	}

	public boolean hasFoil() {
		// The enchantment glint override component, which the game checks first, is ignored here.
		return getItem().isFoil(this);
	}

	// Comparison

	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.is(b.getItem());
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!a.is(b.getItem())) return false;
		if (a.isEmpty() && b.isEmpty()) return true;
		DataComponentMap ca = a.getComponents(), cb = b.getComponents();
		if (!ca.keySet().equals(cb.keySet())) return false;
		for (DataComponentType<?> type : ca.keySet())
			if (!Objects.equals(ca.get(type), cb.get(type))) return false;
		return true;
	}

	// Saving: {id, count, components: {type id: value}}; only components with a saved form are kept.

	public Tag save(HolderLookup.Provider registries) {
		return save(registries, new CompoundTag());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Tag save(HolderLookup.Provider registries, Tag prefix) {
		if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
		CompoundTag tag = (CompoundTag) prefix;
		tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		tag.putInt("count", count);
		CompoundTag saved = new CompoundTag();
		components.patch().forEach((type, value) -> {
			ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
			if (id == null) return;
			if (value.isEmpty()) {
				saved.put("!" + id, new CompoundTag());
			} else {
				Tag data = ((DataComponentType) type).save(value.get());
				if (data != null) saved.put(id.toString(), data);
			}
		});
		if (!saved.isEmpty()) tag.put("components", saved);
		return tag;
	}

	public Tag saveOptional(HolderLookup.Provider registries) {
		return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
		if (!(tag instanceof CompoundTag compound)) return Optional.empty();
		ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
		Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
		if (item == null || item == Items.AIR) return Optional.empty();
		// Counts outside 1 to 99 are accepted here, which the game's codec rejects.
		ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
		CompoundTag saved = compound.getCompound("components");
		for (String key : saved.getAllKeys()) {
			boolean removed = key.startsWith("!");
			DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(removed ? key.substring(1) : key));
			if (type == null) continue;
			if (removed) {
				stack.remove(type);
			} else {
				Object value = type.load(saved.get(key));
				if (value != null) stack.set(type, value);
			}
		}
		return Optional.of(stack);
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
