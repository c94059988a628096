/*
 * Holds the Mythril tool numbers and weakens a Mythril tool once it is past half wear. Static
 * handlers, registered through @EventBusSubscriber, swap in a lower main-hand base attack damage
 * and scale down break speed. Wear is read from the stack each time, so repairing a tool to half
 * wear or less brings its normal stats back.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public final class MythrilToolBalance {
    public static final int DURABILITY = 1800;
    public static final float MINING_SPEED = 8.5f;
    public static final float CORRODED_MINING_SPEED = 7.5f;
    public static final float ATTACK_BONUS = 3.5f;
    public static final int ENCHANTMENT_VALUE = 12;

    private MythrilToolBalance() {
    }

    public static boolean isCorroded(ItemStack stack) {
        // Corroded means damage is over half the max: with a max of 1800, damage 901 gives 1802 >
        // 1800, while damage 900 gives 1800, which is not corroded.
        return stack.isDamageableItem() && stack.getDamageValue() * 2 > stack.getMaxDamage();
    }

    private static boolean isMythrilTool(Item item) {
        return item instanceof MythrilSwordItem || item instanceof MythrilAxeItem
                || item instanceof MythrilPickaxeItem || item instanceof MythrilShovelItem
                || item instanceof MythrilHoeItem;
    }

    @SubscribeEvent
    public static void adjustCorrodedCombatStats(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!isMythrilTool(stack.getItem()) || !isCorroded(stack)) {
            return;
        }
        // Fixed lower values replace the modifier that uses the base attack damage id, in the main
        // hand only.
        double damage = switch (stack.getItem()) {
            case MythrilSwordItem ignored -> 6.5;
            case MythrilAxeItem ignored -> 8.5;
            case MythrilPickaxeItem ignored -> 4.5;
            case MythrilShovelItem ignored -> 5.0;
            case MythrilHoeItem ignored -> 0.5;
            default -> 0.0;
        };
        event.replaceModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
    }

    @SubscribeEvent
    public static void adjustCorrodedMiningSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack stack = event.getEntity().getMainHandItem();
        if (isMythrilTool(stack.getItem()) && isCorroded(stack)) {
            // Scales the speed the event carries by 7.5 / 8.5, about 0.88, so a speed of 8.5
            // becomes 7.5.
            event.setNewSpeed(event.getOriginalSpeed() * (CORRODED_MINING_SPEED / MINING_SPEED));
        }
    }
}
