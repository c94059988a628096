/*
 * Shared helpers for the Deepbrew effects: broadcasting a visual payload around a point, deciding
 * whether an effect may harm an entity, and counting down integer timers stored in persistent
 * data.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;

final class DeepbrewEffectSupport {
    private DeepbrewEffectSupport() {
    }

    static void sendEffectVisual(
            ServerLevel level,
            Vec3 center,
            DeepbrewEffectVisualPayload payload) {
        // Passing null as the excluded player means every player within 96 blocks of center
        // receives the payload, including the one who caused it.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                96.0D,
                payload);
    }

    static boolean canAffect(Player owner, LivingEntity target) {
        // The owner, dead entities, allies and tamed animals are never valid targets.
        if (target == owner || !target.isAlive() || owner.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof TamableAnimal tamable && tamable.isTame()) {
            return false;
        }

        // Mod dwarves are excluded by id, so a dwarfs_tyranny type whose path contains "dwarf"
        // returns false. A minecraft:zombie, or a dwarfs_tyranny path without that word, passes.
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
        return !"dwarfs_tyranny".equals(typeId.getNamespace())
                || !typeId.getPath().contains("dwarf");
    }

    /**
     * A missing key reads as 0 and nothing is written. A positive value drops by one per call and
     * stops at zero, never going negative.
     */
    static void decrement(CompoundTag data, String key) {
        int value = data.getInt(key);
        if (value > 0) {
            data.putInt(key, value - 1);
        }
    }
}
