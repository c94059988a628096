/*
 * Gas-powered grapple: using it on the server either releases the current grapple (when sneaking)
 * or casts a ray up to GrappleController.RANGE and anchors at the block hit. Each anchor spends
 * GAS_PER_ANCHOR fuel from the loaded tank unless the player is in creative. The client side only
 * returns consume, so all effects come from the server.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.grapple.GrappleController;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

public final class GrappleGunItem extends GasWeaponItem {
    /**
     * Fuel spent per anchor, also shown in the tooltip and the out-of-fuel message.
     */
    public static final int GAS_PER_ANCHOR = 3;

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown is checked on both sides, so a use during the 6-tick cooldown fails at
        // once.
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            // Sneak-use only releases: it needs no fuel, and it sets no cooldown.
            if (player.isShiftKeyDown()) {
                GrappleController.release(serverPlayer);
                return InteractionResultHolder.consume(stack);
            }
            ItemStack tank = Flamethrower.loadedTank(stack);
            // Creative players skip the fuel check; a tank with 2 fuel left fails here with an
            // action-bar message.
            if (!player.isCreative() && Flamethrower.remainingFuel(tank) < GAS_PER_ANCHOR) {
                player.displayClientMessage(Component.translatable("tooltip.dwarfs_tyranny.grapple_gun.fuel", GAS_PER_ANCHOR), true);
                return InteractionResultHolder.fail(stack);
            }
            BlockHitResult hit = GasPropulsion.clipJet(level, player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(GrappleController.RANGE)));
            // Fuel is spent only after both a block hit and a successful attach, so a miss costs
            // nothing.
            if (hit.getType() != HitResult.Type.BLOCK || !GrappleController.attach(serverPlayer, hand, hit)) return InteractionResultHolder.fail(stack);
            if (!player.isCreative()) {
                // Fuel is spent by raising the tank's damage value by 3, and the fuel is read
                // again afterwards: if it is now 0, an empty-tank item replaces the loaded tank.
                tank.setDamageValue(tank.getDamageValue() + GAS_PER_ANCHOR);
                Flamethrower.setLoadedTank(stack, Flamethrower.remainingFuel(tank) == 0 ? new ItemStack(DwarfsTyrannyModItems.EMPTY_TANK.get()) : tank);
                // Marks the inventory changed so the edited weapon stack is synced.
                player.getInventory().setChanged();
            }
            if (!player.isCreative()) ModAdvancements.award(player, "get_over_here");
            player.getCooldowns().addCooldown(this, 6);
        }
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Shows the base tank or fuel line first, then the grapple's cost, use and release hints.
        AdvancedTooltips.appendComponents(tooltip, Component.translatable("tooltip.dwarfs_tyranny.grapple_gun.fuel", GAS_PER_ANCHOR), Component.translatable("tooltip.dwarfs_tyranny.grapple_gun.use"), Component.translatable("tooltip.dwarfs_tyranny.grapple_gun.release"));
    }
}
