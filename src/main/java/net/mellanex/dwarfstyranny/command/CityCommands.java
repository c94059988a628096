/*
 * Builds the "city" command branch, which acts on the colony whose drum is nearest to the command
 * source. home locates that drum through the POI manager, and each leaf resolves it first, failing
 * with city.missing when none is found within 64 blocks. info is open to any source, while
 * clearalert, alert and drum need permission level 2. alert and drum take a player and pass on to
 * DwarfColonyAlertManager, with a drum flag telling the two apart. drum without a player strikes
 * the drum block directly.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.phys.AABB;
import net.mellanex.dwarfstyranny.block.entity.ColonyDrumBlockEntity;
import net.mellanex.dwarfstyranny.entity.DwarfBlacksmithEntity;
import net.mellanex.dwarfstyranny.entity.DwarfColonyAlertManager;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.DwarfInnkeeperEntity;
import net.mellanex.dwarfstyranny.entity.DwarfJewelerEntity;
import net.mellanex.dwarfstyranny.entity.DwarfVillagerEntity;
import net.mellanex.dwarfstyranny.entity.ai.DwarfVillageRestrictionHandler;

final class CityCommands {
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("city")
                .then(Commands.literal("info").executes(c -> info(c.getSource())))
                .then(Commands.literal("clearalert").requires(s -> s.hasPermission(2))
                        .executes(c -> {
                            DwarfColonyAlertManager.commandClear(c.getSource().getLevel(), home(c.getSource()));
                            return CommandSupport.success(c.getSource());
                        }));
        // The same builder code makes both branches. Each loop iteration has its own action, so
        // the lambdas below keep the "alert" or "drum" they were built with.
        for (String action : new String[]{"alert", "drum"}) {
            LiteralArgumentBuilder<CommandSourceStack> branch = Commands.literal(action)
                    .requires(s -> s.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                        CommandSourceStack source = c.getSource();
                        // If commandAlert returns false, the command returns 0 with
                        // city.unavailable.
                        return DwarfColonyAlertManager.commandAlert(source.getLevel(),
                                home(source), EntityArgument.getPlayer(c, "player"), action.equals("drum"))
                                ? CommandSupport.success(source) : CommandSupport.fail(source, "city.unavailable");
                    }));
            // Only drum gets a no-argument form; alert always needs a player argument.
            if (action.equals("drum")) branch.executes(c -> {
                CommandSourceStack source = c.getSource();
                BlockPos pos = home(source);
                // The cast holds because home only accepts positions whose block entity is a
                // ColonyDrumBlockEntity.
                ColonyDrumBlockEntity drum = (ColonyDrumBlockEntity) source.getLevel().getBlockEntity(pos);
                // If strike(true) returns false, the colony is not gathered and the command fails.
                if (!drum.strike(true)) return CommandSupport.fail(source, "city.unavailable");
                DwarfVillageRestrictionHandler.gatherNearbyColony(source.getLevel(), pos);
                return CommandSupport.success(source);
            });
            root.then(branch);
        }
        return root;
    }

    private static BlockPos home(CommandSourceStack source) throws CommandSyntaxException {
        // hasChunkAt is tested first, so getBlockEntity is only reached for loaded positions. The
        // search covers 64 blocks around the source's block position and accepts any POI
        // occupancy.
        return source.getLevel().getPoiManager()
                .findClosest(type -> type.is(DwarfVillageRestrictionHandler.COLONY_DRUM.getKey()),
                        pos -> source.getLevel().hasChunkAt(pos)
                                && source.getLevel().getBlockEntity(pos) instanceof ColonyDrumBlockEntity,
                        BlockPos.containing(source.getPosition()), 64, PoiManager.Occupancy.ANY)
                .orElseThrow(() -> CommandSupport.error("city.missing"));
    }

    private static int info(CommandSourceStack source) throws CommandSyntaxException {
        BlockPos home = home(source);
        // The search box is the home block grown by 64 on every side. Only living dwarves whose
        // colony is this exact drum position are counted.
        List<DwarfIdleMob> dwarves = source.getLevel().getEntitiesOfClass(DwarfIdleMob.class, new AABB(home).inflate(64),
                d -> d.isAlive() && home.equals(DwarfVillageRestrictionHandler.getColony(d)));
        // Reports position, radius, total, villagers, guards, and the combined blacksmith, jeweler
        // and innkeeper count. Dwarves of any other type appear only in the total.
        CommandSupport.info(source, "city.info", home.toShortString(), 64, dwarves.size(),
                dwarves.stream().filter(d -> d instanceof DwarfVillagerEntity).count(),
                dwarves.stream().filter(d -> d instanceof DwarfGuardEntity).count(),
                dwarves.stream().filter(d -> d instanceof DwarfBlacksmithEntity || d instanceof DwarfJewelerEntity || d instanceof DwarfInnkeeperEntity).count());
        source.sendSuccess(() -> DwarfColonyAlertManager.commandInfo(source.getLevel(), home), false);
        return 1;
    }
}
