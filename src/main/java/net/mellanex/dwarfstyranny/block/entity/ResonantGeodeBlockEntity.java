/*
 * A geode block opened by four pickaxe strikes, where each of the first three strikes carves a
 * crack that the next strike must land on. strike checks the tool, a 4-tick gap and, after the
 * first strike, a hit inside the newest crack. For the first three strikes it picks a crack
 * visible to the player via chooseCrack and makes sure a gem reward is rolled before the strike
 * counts. The fourth strike sets the OPEN block state, and any later strike calls collect, which
 * removes the block and drops the gem. Cracks, strike count, last strike time and reward persist
 * and are sent whole to clients as the update tag.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.ResonantGeodeBlock;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public class ResonantGeodeBlockEntity extends BlockEntity {
    /**
     * A crack on one face, with its center in block-local coordinates and its rotation in degrees.
     */
    public record Crack(Direction face, Vec3 center, float angle) {
        public Crack(Direction face, Vec3 center) {
            this(face, center, 0f);
        }

        /**
         * Starts from an in-face axis (Z on X faces, X otherwise) and rotates it by angle toward
         * normal × base; on UP, angle 0 gives (1,0,0) and 90 gives (0,0,-1).
         */
        public Vec3 horizontal() {
            Vec3 base = face.getAxis() == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
            Vec3 up = Vec3.atLowerCornerOf(face.getNormal()).cross(base);
            double radians = Math.toRadians(angle);
            return base.scale(Math.cos(radians)).add(up.scale(Math.sin(radians)));
        }

        /**
         * Normal × horizontal, so both crack axes lie in the face plane and are perpendicular.
         */
        public Vec3 vertical() {
            return Vec3.atLowerCornerOf(face.getNormal()).cross(horizontal());
        }
    }

    // Crack size in block units.
    public static final double CRACK_WIDTH = 0.22499999999999998;
    public static final double CRACK_HEIGHT = 0.375;

    /**
     * Takes the half extents of the rotated crack's bounding box and clamps the center so the
     * crack stays within 2/16..14/16 across the face and 0..7/16 in height on side faces. At angle
     * 0 on NORTH the half extents are 0.1125 and 0.1875, so x is clamped to 0.2375..0.7625 and y
     * to 0.1875..0.25.
     */
    private static Crack fittedCrack(Direction face, Vec3 center, float angle) {
        double radians = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(radians)), sin = Math.abs(Math.sin(radians));
        double halfWidth = (CRACK_WIDTH * cos + CRACK_HEIGHT * sin) / 2.0d;
        double halfHeight = (CRACK_HEIGHT * cos + CRACK_WIDTH * sin) / 2.0d;
        double x = center.x, y = center.y, z = center.z;
        if (face.getAxis() == Direction.Axis.X) z = Math.clamp(z, 2d/16 + halfWidth, 14d/16 - halfWidth);
        else x = Math.clamp(x, 2d/16 + halfWidth, 14d/16 - halfWidth);
        if (face.getAxis() == Direction.Axis.Y) z = Math.clamp(z, 2d/16 + halfHeight, 14d/16 - halfHeight);
        else y = Math.clamp(y, halfHeight, 7d/16 - halfHeight);
        return new Crack(face, new Vec3(x, y, z), angle);
    }

    /**
     * Cracks in strike order; index strikes-1 is the active crack.
     */
    public final List<Crack> cracks = new ArrayList<>();
    /**
     * 0..4; 4 means open.
     */
    public int strikes;
    /**
     * Starts at -100 so the first strike is never blocked by the 4-tick gap.
     */
    public long lastStrike = -100L;
    public ItemStack reward = ItemStack.EMPTY;

    public ResonantGeodeBlockEntity(BlockPos pos, BlockState state) {
        this(DwarfsTyrannyModBlockEntities.RESONANT_GEODE.get(), pos, state);
    }

    protected ResonantGeodeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isOpen() {
        return strikes >= 4;
    }

    /**
     * RGB tint by gem tag: epic, rare, or any other gem.
     */
    public int rarityColor() {
        if (reward.is(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems/epic")))) return 0xFF55FF;
        if (reward.is(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems/rare")))) return 0x55FFFF;
        return 0xFFFF55;
    }

    /**
     * Rolls the reward only once: below 0.10 gives epic, below 0.40 rare, otherwise uncommon, e.g.
     * a roll of 0.25 gives rare. If that tag yields nothing, any item from the gems tag is used;
     * it returns false when neither yields an item or on clients.
     */
    public boolean ensureReward() {
        if (!reward.isEmpty()) return true;
        if (!(level instanceof ServerLevel server)) return false;
        float roll = server.random.nextFloat();
        var rarity = roll < .10f ? "epic" : roll < .40f ? "rare" : "uncommon";
        var gem = BuiltInRegistries.ITEM.getTag(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems/" + rarity)))
                .flatMap(tag -> tag.getRandomElement(server.random));
        if (gem.isEmpty()) gem = BuiltInRegistries.ITEM.getTag(ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems")))
                .flatMap(tag -> tag.getRandomElement(server.random));
        if (gem.isEmpty()) return false;
        reward = new ItemStack(gem.get().value());
        setChanged();
        return !reward.isEmpty();
    }

    public static boolean isOpeningTool(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES) || stack.getItem() instanceof PickaxeItem;
    }

    /**
     * Valid only for strikes 1..3 with a crack for each. It projects the hit offset from the
     * active crack's center onto the crack's axes. Half extents 0.1275 and 0.2025 are 0.015 wider
     * than half of CRACK_WIDTH and CRACK_HEIGHT, and the hit must also be on the crack's face.
     */
    public boolean hitsActive(BlockHitResult hit) {
        if (strikes < 1 || strikes > 3 || cracks.size() < strikes || !hit.getBlockPos().equals(worldPosition)) return false;
        Crack active = cracks.get(strikes - 1);
        Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(worldPosition)).subtract(active.center());
        double right = local.dot(active.horizontal()), up = local.dot(active.vertical());
        return hit.getDirection() == active.face() && Math.abs(right) <= .12750d && Math.abs(up) <= .2025d;
    }

    public void strike(Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || player == null || !hit.getBlockPos().equals(worldPosition)) return;
        // Once open, any interaction collects, even without a pickaxe.
        if (isOpen()) { collect(); return; }
        if (!isOpeningTool(player.getItemInHand(hand))) return;
        long now = level.getGameTime();
        // Strikes need at least 4 ticks between them, and from the second strike on they must land
        // on the active crack.
        if (now - lastStrike < 4L || (strikes > 0 && !hitsActive(hit))) return;

        // The crack is chosen before the reward roll, and both must succeed before the crack is
        // added, so a failed strike leaves no crack behind; the fourth strike adds none.
        if (strikes < 3) {
            Crack crack = chooseCrack(player);
            if (crack == null) return;
            if (!ensureReward()) return;
            cracks.add(crack);
        } else if (!ensureReward()) return;

        strikes++;
        lastStrike = now;
        if (isOpen()) {
            server.setBlock(worldPosition, getBlockState().setValue(ResonantGeodeBlock.OPEN, true), Block.UPDATE_ALL);
            ModAdvancements.award(player, "crack_it_open");
            setChanged();
        }

        Vec3 pos = hit.getLocation();
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()),
                pos.x, pos.y, pos.z, isOpen() ? 24 : 6, .08, .06, .08, .04);
        server.playSound(null, worldPosition, SoundEvents.DEEPSLATE_BREAK, SoundSource.BLOCKS,
                .5f, .9f + strikes * .1f);
        server.playSound(null, worldPosition, isOpen() ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.BLOCKS, .6f, .85f + strikes * .15f);
        if (isOpen()) server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, reward),
                worldPosition.getX() + .5, worldPosition.getY() + .55, worldPosition.getZ() + .5, 10, .12, .08, .12, .03);
        setChanged();
        // Pushes the new update tag so clients receive the cracks and strike count.
        server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Tries 21 spots: 9 on UP and one row of 3 at height 0.21875 on each side face, never DOWN. It
     * drops spots within 0.195 of an existing crack on the same face, keeps those whose center the
     * player's eye can see, and picks one at random, or returns null if none remain.
     */
    private Crack chooseCrack(Player player) {
        List<Crack> candidates = new ArrayList<>();
        for (Direction face : new Direction[]{Direction.UP,Direction.NORTH,Direction.SOUTH,Direction.WEST,Direction.EAST})
            for (double across : new double[]{.25,.5,.75}) for (double along : face == Direction.UP ? new double[]{.33,.5,.67} : new double[]{.21875}) {
                Vec3 center = switch (face) { case UP -> new Vec3(across, 7d/16d, along);
                    case NORTH -> new Vec3(across, along, 2d/16d); case SOUTH -> new Vec3(across, along, 14d/16d);
                    case WEST -> new Vec3(2d/16d, along, across); default -> new Vec3(14d/16d, along, across); };
                // Angle falls in -20..20 or, flipped, 160..200 degrees.
                float angle = level.random.nextFloat() * 40 - 20 + (level.random.nextBoolean() ? 180 : 0);
                Crack crack = fittedCrack(face, center, angle);
                if (cracks.stream().anyMatch(old -> old.face() == face && old.center().distanceToSqr(crack.center()) < .195d * .195d)) continue;
                Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
                Vec3 globalCrack = Vec3.atLowerCornerOf(worldPosition).add(crack.center());
                // The ray aims 0.01 inside the face so it reaches the surface; the hit must land
                // on this block's same face within about 0.03 of the crack center.
                BlockHitResult visible = level.clip(new ClipContext(player.getEyePosition(),
                        globalCrack.subtract(normal.scale(.01d)), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                if (visible.getType() == HitResult.Type.BLOCK && visible.getBlockPos().equals(worldPosition)
                        && visible.getDirection() == face && visible.getLocation().distanceToSqr(globalCrack) < .001d)
                    candidates.add(crack);
            }
        return candidates.isEmpty() ? null : candidates.get(level.random.nextInt(candidates.size()));
    }

    /**
     * Takes the gem out and clears the field before the block is removed, then drops the taken gem
     * at the position.
     */
    public void collect() {
        if (!(level instanceof ServerLevel) || !isOpen()) return;
        ItemStack gem = reward; reward = ItemStack.EMPTY; setChanged();
        level.destroyBlock(worldPosition, false);
        Block.popResource(level, worldPosition, gem);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putInt("CrackVersion", 2); tag.putInt("Strikes", strikes); tag.putLong("LastStrike", lastStrike);
        ListTag list = new ListTag();
        for (Crack crack : cracks) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Face", crack.face().get3DDataValue()); entry.putFloat("Angle", crack.angle());
            entry.putDouble("X", crack.center().x); entry.putDouble("Y", crack.center().y); entry.putDouble("Z", crack.center().z);
            list.add(entry);
        }
        tag.put("Cracks", list);
        // An empty reward is not written, and parseOptional reads the missing compound back as
        // EMPTY.
        if (!reward.isEmpty()) tag.put("Reward", reward.save(lookup));
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // Format 2 clamps strikes to 0..4; otherwise a Strikes value of 3 or more loads as open
        // (4) and anything less as 0.
        strikes = tag.getInt("CrackVersion") == 2 ? Math.clamp(tag.getInt("Strikes"), 0, 4)
                : tag.getInt("Strikes") >= 3 ? 4 : 0;
        cracks.clear();
        ListTag list = tag.getList("Cracks", Tag.TAG_COMPOUND);
        // Reads at most 3 cracks and refits each one, so stored centers land back within face
        // bounds.
        for (int i=0; i<Math.min(3, list.size()); i++) {
            CompoundTag entry = list.getCompound(i);
            Direction face = Direction.from3DDataValue(entry.getInt("Face"));
            double x = entry.getDouble("X"), y = entry.getDouble("Y"), z = entry.getDouble("Z");
            float angle = entry.getFloat("Angle"); if (!Float.isFinite(angle)) angle = 0f;
            cracks.add(fittedCrack(face, new Vec3(x, y, z), angle));
        }
        // An unopened geode whose crack count does not match its strikes resets to fresh, e.g.
        // strikes 0 with one stored crack.
        if (!isOpen() && cracks.size() != strikes) { cracks.clear(); strikes = 0; }
        lastStrike = tag.contains("LastStrike") ? tag.getLong("LastStrike") : -100L;
        reward = ItemStack.parseOptional(lookup, tag.getCompound("Reward"));
    }

    /**
     * Sends the full saved data, so the client copy holds cracks, strikes and reward.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { return saveWithoutMetadata(lookup); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
