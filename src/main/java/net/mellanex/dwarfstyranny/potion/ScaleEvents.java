/*
 * Turns the SCALE attribute into a size factor for living entities and applies it to their size
 * and eye height. Armor enchanted with DWARFISM adds a -0.1 ADDITION modifier to SCALE for each
 * armor slot, so with a base of 1, four such pieces give 0.6. Each living tick compares the
 * current scale with the last one stored in SCALES and forces a size refresh when it changes. The
 * lowest-priority Size handler then multiplies whatever size the other listeners produced.
 */
package net.mellanex.dwarfstyranny.potion;

import com.google.common.collect.MapMaker;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModAttributes;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEnchantments;

@Mod.EventBusSubscriber(modid = "dwarfs_tyranny")
public final class ScaleEvents {
    /**
     * Weak keys let entries drop once an entity is otherwise unreachable, and Guava compares weak
     * keys by identity rather than equals.
     */
    private static final Map<LivingEntity, Float> SCALES = new MapMaker().weakKeys().makeMap();

    public static float scale(LivingEntity entity) {
        // Falls back to 1 when f_19797_ is 0, when SCALE is not registered, or when m_21051_ finds
        // no SCALE instance on the entity; otherwise the m_21133_ value is narrowed to float.
        return entity.f_19797_ == 0 || !DwarfsTyrannyModAttributes.SCALE.isPresent() || entity.m_21051_(
                DwarfsTyrannyModAttributes.SCALE.get()) == null
                ? 1 : (float) entity.m_21133_(DwarfsTyrannyModAttributes.SCALE.get());
    }

    @SubscribeEvent
    public static void equipment(ItemAttributeModifierEvent event) {
        if (event.getSlotType().m_20743_() != EquipmentSlot.Type.ARMOR ||
            EnchantmentHelper.m_44843_(DwarfsTyrannyModEnchantments.DWARFISM.get(), event.getItemStack()) == 0)
            return;

        // A name-based UUID built from the slot's m_20751_ string gives each armor slot its own
        // stable id, so modifiers from different slots stack instead of replacing each other.
        UUID id = UUID.nameUUIDFromBytes(("dwarfs_tyranny:dwarfism_scale/" +
                                          event.getSlotType().m_20751_()).getBytes(StandardCharsets.UTF_8));
        event.addModifier(DwarfsTyrannyModAttributes.SCALE.get(),
                new AttributeModifier(id, "Dwarfism", -0.1, AttributeModifier.Operation.ADDITION));
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        var entity = event.getEntity();
        float scale = scale(entity);
        // On the entity's first tick put returns null, which is treated as 1, so an entity already
        // at scale 1 triggers no refresh.
        Float old = SCALES.put(entity, scale);
        // Recompute the entity's dimensions whenever its scale changes
        if ((old == null ? 1 : old) != scale) {
            entity.m_6210_();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void size(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof LivingEntity entity))
            return;

        float scale = scale(entity);
        if (scale == 1)
            return;

        // Eye height is scaled separately on the next line with the same factor. For example, at
        // scale 0.6 an eye height of 1.62 becomes 0.972.
        event.setNewSize(event.getNewSize().m_20388_(scale), false);
        event.setNewEyeHeight(event.getNewEyeHeight() * scale);
    }
}
