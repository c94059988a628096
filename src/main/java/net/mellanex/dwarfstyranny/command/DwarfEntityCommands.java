/*
 * Builds the "dwarf" branch, whose actions each work on one targeted dwarf: info, wake, sleep and
 * home get/set/reset. Every action is wrapped by CommandSupport.targeted, which hands the source
 * and the resolved dwarf to the lambda. The home helper reports the restriction centre and the
 * distance to it, and several actions reuse it.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.ai.DwarfVillageRestrictionHandler;

final class DwarfEntityCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("dwarf")
                .then(CommandSupport.targeted("info", false, (source, dwarf) -> {
                    // Info sends several messages in order: basic stats, then home, then the AI
                    // info and path messages from AiCommands.
                    CommandSupport.info(source, "entity.info", dwarf.getType().getDescription(), dwarf.getUUID(), dwarf.getHealth(), dwarf.getMaxHealth());
                    home(source, dwarf);
                    AiCommands.info(source, dwarf);
                    AiCommands.path(source, dwarf);
                    return 1;
                }))
                .then(CommandSupport.targeted("wake", true, (source, dwarf) ->
                {
                    dwarf.stopSleeping();
                    return CommandSupport.success(source);
                }))
                .then(CommandSupport.targeted("sleep", true, (source, dwarf) -> {
                    // Sleep is refused while the dwarf is riding, leashed, in water or a bubble
                    // column, or burning.
                    if (!dwarf.isPassenger() && !dwarf.isLeashed() && !dwarf.isInWaterOrBubble() && !dwarf.isOnFire()) {
                        // AI state is reset first. Sleep then starts at the dwarf's own block
                        // position, not at a bed.
                        AiCommands.reset(source, dwarf);
                        dwarf.startSleeping(dwarf.blockPosition());
                        return CommandSupport.success(source);
                    }
                    return CommandSupport.fail(source, "entity.busy");
                })).then(Commands.literal("home")
                        .then(CommandSupport.targeted("get", false, DwarfEntityCommands::home))
                        .then(CommandSupport.targeted("set", true, (source, dwarf) -> {
                            // Setting home is refused only while riding or leashed; unlike sleep,
                            // water and fire do not block it.
                            if (dwarf.isPassenger() || dwarf.isLeashed()) return CommandSupport.fail(source, "entity.busy");
                            DwarfVillageRestrictionHandler.setCommandHome(dwarf);
                            // After the change, the new home is reported back through home().
                            return home(source, dwarf);
                        }))
                        .then(CommandSupport.targeted("reset", true, (source, dwarf) -> {
                            DwarfVillageRestrictionHandler.resetCommandHome(dwarf);
                            return CommandSupport.success(source);
                        })));
    }

    private static int home(CommandSourceStack source, DwarfIdleMob dwarf) {
        CommandSupport.info(source, "entity.home",
                dwarf.hasRestriction() ? dwarf.getRestrictCenter().toShortString() : CommandSupport.state("na"),
                dwarf.hasRestriction() ? String.format(Locale.ROOT, "%.1f", Math.sqrt(dwarf.distanceToSqr(Vec3.atCenterOf(dwarf.getRestrictCenter())))) : CommandSupport.state("na"));
        return 1;
    }
}
