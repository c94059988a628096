/*
 * Suppresses first-person hand rendering for a morphed local player. A hand is hidden whenever its
 * stack is empty, and every hand is hidden in armadillo form while sneaking.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.mellanex.dwarfstyranny.potion.MorphController;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MorphClientEvents {
    private MorphClientEvents() {
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        Player player = Minecraft.getInstance().player;
        if (player == null)
            return;
        // NONE leaves every hand rendering normally.
        MorphController.Form form = MorphController.visibleForm(player);
        if (form != MorphController.Form.NONE
                && (event.getItemStack().isEmpty()
                || form == MorphController.Form.ARMADILLO && player.isShiftKeyDown()))
            event.setCanceled(true);
    }

}
