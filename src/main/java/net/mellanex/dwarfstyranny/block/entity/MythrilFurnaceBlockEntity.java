/*
 * Gas-fuelled furnace with three slots: 0 holds a single rune, 1 the input and 2 the output. Each
 * server tick it first ticks the gas network at its position, then finds a blasting recipe (a
 * smelting one with the smoker rune), spends gas per tick from gasUnits, which insertGas fills,
 * and advances progress until the result moves into slot 2 and the recipe is counted in
 * recipesUsed. awardExperience later turns those counts into experience orbs, recipe unlocks and
 * advancements. The data object mirrors gas, progress and duration to the menu, and the block's
 * LIT state follows whether the last tick made progress.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.MythrilFurnaceBlock;
import net.mellanex.dwarfstyranny.gas.GasConsumer;
import net.mellanex.dwarfstyranny.gas.GasNetwork;
import net.mellanex.dwarfstyranny.gas.GasSettings;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.world.inventory.MythrilFurnaceGuiMenu;

public final class MythrilFurnaceBlockEntity
        extends BaseContainerBlockEntity
        implements WorldlyContainer, GasConsumer {
    /**
     * Only slot 1 is offered to non-bottom faces, so the rune slot 0 can never be filled or
     * emptied through sides.
     */
    private static final int[] INPUT =
            {1};

    private static final int[] OUTPUT =
            {2};

    /**
     * Index 0 is the rune, 1 the input and 2 the output; loadAdditional replaces this list with a
     * fresh one.
     */
    private NonNullList<ItemStack> items =
            NonNullList.withSize(3, ItemStack.EMPTY);

    /**
     * Stored gas, kept within 0 to 4000 by insertGas and by clamping on load.
     */
    private int gasUnits;
    private int progress;
    /**
     * Stays at 200 until a recipe is found; after that it is recomputed from the recipe every
     * tick.
     */
    private int duration = 200;

    /**
     * Recipe that the current progress belongs to; whenever the found recipe differs, progress
     * restarts at 0.
     */
    private ResourceLocation recipeId;

    /**
     * Finished crafts per recipe id, saved to NBT and consumed and cleared by awardExperience.
     */
    private final Map<ResourceLocation, Integer> recipesUsed =
            new HashMap<>();

    private final RecipeManager.CachedCheck<SingleRecipeInput, BlastingRecipe> blasting =
            RecipeManager.createCheck(RecipeType.BLASTING);

    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> smelting =
            RecipeManager.createCheck(RecipeType.SMELTING);

    /**
     * Index 0 is gas, 1 progress and 2 duration; any other index reads 0 and ignores writes.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> MythrilFurnaceBlockEntity.this.gasUnits;
                case 1 -> MythrilFurnaceBlockEntity.this.progress;
                case 2 -> MythrilFurnaceBlockEntity.this.duration;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> MythrilFurnaceBlockEntity.this.gasUnits = value;
                case 1 -> MythrilFurnaceBlockEntity.this.progress = value;
                case 2 -> MythrilFurnaceBlockEntity.this.duration = value;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public MythrilFurnaceBlockEntity(BlockPos position, BlockState state) {
        super(
                DwarfsTyrannyModBlockEntities.MYTHRIL_FURNACE.get(),
                position,
                state
        );
    }

    @Override
    public int freeGasCapacity() {
        return 4000 - this.gasUnits;
    }

    /**
     * Returns 0 on the client or after removal. Negative offers count as 0 and the rest is capped
     * by free room, so with 3900 stored an offer of 250 accepts 100.
     */
    @Override
    public int insertGas(int offeredUnits) {
        if (!(this.level instanceof ServerLevel) || this.isRemoved()) {
            return 0;
        }

        final int accepted = Math.min(
                Math.max(0, offeredUnits),
                this.freeGasCapacity()
        );

        if (accepted > 0) {
            this.gasUnits += accepted;
            this.setChanged();
        }

        return accepted;
    }

    /**
     * Slot 0 accepts only these three runes, and setItem caps that slot at one item.
     */
    public static boolean isRune(ItemStack stack) {
        return stack.is(DwarfsTyrannyModItems.FUEL_RUNE.get())
                || stack.is(DwarfsTyrannyModItems.BLAST_RUNE.get())
                || stack.is(DwarfsTyrannyModItems.SMOKER_RUNE.get());
    }

    public void serverTick() {
        if (!(this.level instanceof ServerLevel level)) {
            return;
        }

        // The network tick runs before the furnace reads its own gas, so gas delivered this tick
        // can already be spent.
        GasNetwork.tick(level, this.worldPosition);

        // Slot 0 holds one item, so at most one of these three flags is true.
        final boolean smoker =
                this.items.get(0).is(DwarfsTyrannyModItems.SMOKER_RUNE.get());

        final boolean blast =
                this.items.get(0).is(DwarfsTyrannyModItems.BLAST_RUNE.get());

        final boolean fuel =
                this.items.get(0).is(DwarfsTyrannyModItems.FUEL_RUNE.get());

        final SingleRecipeInput input =
                new SingleRecipeInput(this.items.get(1));

        // The smoker rune switches from blasting to plain smelting recipes.
        final RecipeHolder<? extends AbstractCookingRecipe> recipe =
                this.items.get(1).isEmpty()
                        ? null
                        : smoker
                        ? this.smelting.getRecipeFor(input, level)
                        .orElse(null)
                        : this.blasting.getRecipeFor(input, level)
                        .orElse(null);

        // An empty input gives a null id, which also resets progress when the input is taken out.
        final ResourceLocation recipeId =
                recipe == null ? null : recipe.id();

        if (!Objects.equals(this.recipeId, recipeId)) {
            this.progress = 0;
            this.recipeId = recipeId;
            this.setChanged();
        }

        boolean working = false;

        if (recipe != null) {
            // The multiplier applies only without the smoker rune; a smoker-rune recipe with
            // cooking time 200 gets a duration of 200. The clamp keeps the duration between 1 and
            // 30000 ticks.
            this.duration = Math.clamp(
                    recipe.value().getCookingTime() * (smoker ? 1 : GasSettings.FURNACE_BLASTING_TIME_MULTIPLIER),
                    1,
                    30000
            );

            // Assembled every tick only to test whether the output slot has room; it is used for
            // real only when progress completes.
            final ItemStack assembled =
                    recipe.value().assemble(input, level.registryAccess());

            final ItemStack output =
                    this.items.get(2);

            // The result must be non-empty, the output slot empty or holding the same item and
            // components, and the combined count within the smaller of the container and item
            // stack limits: 63 plus 1 fits in a 64 stack, 64 plus 1 does not.
            final boolean canAccept =
                    !assembled.isEmpty()
                            && (
                            output.isEmpty()
                                    || ItemStack.isSameItemSameComponents(
                                    output,
                                    assembled
                            )
                    )
                            && output.getCount() + assembled.getCount() <= Math.min(
                            this.getMaxStackSize(assembled),
                            assembled.getMaxStackSize()
                    );

            final int gasPerTick =
                    GasSettings.furnaceGasCost(fuel, blast);

            // Without room or enough gas the tick spends nothing, and progress is kept rather than
            // reset.
            if (canAccept && this.gasUnits >= gasPerTick) {
                this.gasUnits -= gasPerTick;

                // Awarded only when gas was actually spent and an owner UUID is stored in
                // persistent data.
                if (
                        gasPerTick > 0
                                && this.getPersistentData().hasUUID(ModAdvancements.OWNER)
                ) {
                    ModAdvancements.machine(
                            this.level,
                            this.worldPosition,
                            "gas_fired_forge"
                    );
                }

                // The blast rune doubles speed, so a duration of 200 finishes after 100 working
                // ticks.
                this.progress += blast ? 2 : 1;
                working = true;

                // Progress returns to exactly 0 on completion, so any overshoot from the double
                // step is dropped.
                if (this.progress >= this.duration) {
                    this.progress = 0;

                    // An empty output slot takes a copy of the result; otherwise the existing
                    // stack grows, which canAccept has already allowed.
                    if (output.isEmpty()) {
                        this.items.set(2, assembled.copy());
                    } else {
                        output.grow(assembled.getCount());
                    }

                    this.items.get(1).shrink(1);

                    this.recipesUsed.merge(
                            recipe.id(),
                            1,
                            Integer::sum
                    );

                    if (
                            this.getPersistentData()
                                    .hasUUID(ModAdvancements.OWNER)
                    ) {
                        ModAdvancements.machine(
                                this.level,
                                this.worldPosition,
                                "fired_by_mythril"
                        );
                    }
                }

                // Marks the furnace dirty on every working tick because gas and progress both
                // changed.
                this.setChanged();
            }
        }

        final BlockState state =
                level.getBlockState(this.worldPosition);

        // Written only when LIT differs from this tick's outcome; UPDATE_CLIENTS refreshes the
        // look without neighbour updates.
        if (
                state.getBlock() instanceof MythrilFurnaceBlock
                        && state.getValue(MythrilFurnaceBlock.LIT) != working
        ) {
            level.setBlock(
                    this.worldPosition,
                    state.setValue(MythrilFurnaceBlock.LIT, working),
                    Block.UPDATE_CLIENTS
            );
        }
    }

    /**
     * For each counted recipe the integer part of count times experience is awarded, and the
     * fraction is a random chance of one more point: 3 crafts at 0.7 give about 2.1, so 2 points
     * plus roughly a 10% chance of a third. Ids no longer in the recipe manager, and recipes that
     * are not cooking recipes, are skipped. Orbs spawn at the player, or at the block centre when
     * the player is null. The counts are cleared even when nothing was awarded.
     */
    public void awardExperience(ServerPlayer player) {
        if (!(this.level instanceof ServerLevel level)) {
            return;
        }

        final List<RecipeHolder<?>> recipes =
                new ArrayList<>();

        this.recipesUsed.forEach((id, count) ->
                level.getRecipeManager().byKey(id).ifPresent(recipe -> {
                    if (!(recipe.value() instanceof AbstractCookingRecipe cooking)) {
                        return;
                    }

                    recipes.add(recipe);

                    final float exact =
                            count * cooking.getExperience();

                    int xp = (int) exact;

                    // The fractional part becomes the chance of one extra point.
                    if (level.random.nextFloat() < exact - xp) {
                        xp++;
                    }

                    if (xp > 0) {
                        ExperienceOrb.award(
                                level,
                                player == null
                                        ? Vec3.atCenterOf(this.worldPosition)
                                        : player.position(),
                                xp
                        );
                    }
                })
        );

        // Recipe unlocks and both advancements go only to a non-null player, and the advancements
        // only when at least one recipe was found.
        if (player != null) {
            player.awardRecipes(recipes);

            if (!recipes.isEmpty()) {
                ModAdvancements.award(player, "fired_by_mythril");
                ModAdvancements.award(player, "gas_fired_forge");
            }
        }

        this.recipesUsed.clear();
        this.setChanged();
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable(
                "block.dwarfs_tyranny.mythril_furnace"
        );
    }

    @Override
    protected AbstractContainerMenu createMenu(
            int syncId,
            Inventory inventory
    ) {
        return new MythrilFurnaceGuiMenu(
                syncId,
                inventory,
                this,
                this.data
        );
    }

    /**
     * Slot 0 takes runes, slot 1 takes anything and slot 2 takes nothing.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0
                ? isRune(stack)
                : slot == 1;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN
                ? OUTPUT
                : INPUT;
    }

    /**
     * Allows only slot 1 from a known non-bottom face, and only for a stack that has a recipe of
     * the type picked by the current rune. It queries the recipe manager directly instead of the
     * cached checks.
     */
    @Override
    public boolean canPlaceItemThroughFace(
            int slot,
            ItemStack stack,
            Direction side
    ) {
        if (slot != 1 || side == null || side == Direction.DOWN || this.level == null || stack.isEmpty()) {
            return false;
        }

        final SingleRecipeInput input =
                new SingleRecipeInput(stack);

        return this.items.get(0).is(DwarfsTyrannyModItems.SMOKER_RUNE.get())
                ? this.level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, input, this.level)
                .isPresent()
                : this.level.getRecipeManager()
                .getRecipeFor(RecipeType.BLASTING, input, this.level)
                .isPresent();
    }

    @Override
    public boolean canTakeItemThroughFace(
            int slot,
            ItemStack stack,
            Direction side
    ) {
        // Items leave only from the output slot through the bottom face.
        return slot == 2 && side == Direction.DOWN;
    }

    /**
     * Averages the fullness of the input and output slots, scales it to 0 to 14 and adds 1 when
     * either holds anything. With 32 of 64 in the input and an empty output, fullness is 0.5,
     * giving 3 plus 1, so 4.
     */
    public int getInventorySignal() {
        float fullness = 0.0F;
        boolean any = false;

        for (int slot = 1; slot <= 2; slot++) {
            final ItemStack stack = this.items.get(slot);

            if (!stack.isEmpty()) {
                fullness += (float) stack.getCount()
                        / this.getMaxStackSize(stack);

                any = true;
            }
        }

        return Math.min(
                15,
                (int) (14.0F * fullness / 2.0F) + (any ? 1 : 0)
        );
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Putting a different item into the input slot drops progress and the remembered recipe;
        // the same item and components keep progress.
        if (
                slot == 1
                        && !ItemStack.isSameItemSameComponents(
                        this.items.get(1),
                        stack
                )
        ) {
            this.progress = 0;
            this.recipeId = null;
        }

        if (slot == 0) {
            // Shrinks the passed stack itself, so slot 0 never holds more than one rune.
            stack.limitSize(1);
        }

        super.setItem(slot, stack);
    }

    @Override
    protected void saveAdditional(
            CompoundTag tag,
            HolderLookup.Provider registries
    ) {
        super.saveAdditional(tag, registries);

        ContainerHelper.saveAllItems(
                tag,
                this.items,
                registries
        );

        tag.putInt("GasUnits", this.gasUnits);
        tag.putInt("Progress", this.progress);
        tag.putInt("Duration", this.duration);

        if (this.recipeId != null) {
            tag.putString(
                    "Recipe",
                    this.recipeId.toString()
            );
        }

        // Each recipe id is written as a string key whose value is its count.
        final CompoundTag used =
                new CompoundTag();

        this.recipesUsed.forEach((id, count) ->
                used.putInt(id.toString(), count)
        );

        tag.put("RecipesUsed", used);
    }

    /**
     * Items are reset before loading, so slots missing from the tag become empty. Gas stored under
     * the older key is multiplied by 20, so 150 becomes 3000, and then clamped to 0 to 4000.
     */
    @Override
    protected void loadAdditional(
            CompoundTag tag,
            HolderLookup.Provider registries
    ) {
        super.loadAdditional(tag, registries);

        this.items =
                NonNullList.withSize(3, ItemStack.EMPTY);

        ContainerHelper.loadAllItems(
                tag,
                this.items,
                registries
        );

        // Falls back to the older "GasHalfUnits" key when no "GasUnits" is stored.
        this.gasUnits = Math.clamp(
                tag.contains("GasUnits")
                        ? tag.getInt("GasUnits")
                        : tag.getInt("GasHalfUnits")
                        * 20L,
                0,
                4000
        );

        // A missing Duration reads as 0 and becomes 1, and progress is then held below the
        // duration so a loaded furnace never starts at or past completion.
        this.duration = Math.clamp(
                tag.getInt("Duration"),
                1,
                30000
        );

        this.progress = Math.clamp(
                tag.getInt("Progress"),
                0,
                this.duration - 1
        );

        // tryParse gives null for text it cannot parse instead of throwing.
        this.recipeId =
                ResourceLocation.tryParse(tag.getString("Recipe"));

        this.recipesUsed.clear();

        final CompoundTag used =
                tag.getCompound("RecipesUsed");

        for (final String key : used.getAllKeys()) {
            final ResourceLocation id =
                    ResourceLocation.tryParse(key);

            // Keys that do not parse and counts that are not positive are dropped.
            if (id != null && used.getInt(key) > 0) {
                this.recipesUsed.put(
                        id,
                        used.getInt(key)
                );
            }
        }
    }
}
