/*
 * Builds the "ai" command branch and the chat text it reports about a single dwarf. Each leaf goes
 * through CommandSupport.targeted, so the dwarf is either given as an argument or picked from the
 * player's line of sight. info is open to any source, while reset, stop and resume need operator
 * permission. stop runs the same reset and then disables the mob's AI, and resume only re-enables
 * it. summary, lodName and the info, path and combat reporters build translatable messages from
 * the dwarf's live state.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.DwarfColonyAlertManager;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;

public final class AiCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("ai")
                .then(CommandSupport.targeted("info", false, AiCommands::info))
                .then(CommandSupport.targeted("reset", true, (s, d) -> { reset(s, d); return CommandSupport.success(s); }))
                .then(CommandSupport.targeted("stop", true, (s, d) -> { reset(s, d); d.setNoAi(true); return CommandSupport.success(s); }))
                .then(CommandSupport.targeted("resume", true, (s, d) -> { d.setNoAi(false); return CommandSupport.success(s); }));
    }

    public static Component summary(DwarfIdleMob dwarf) {
        MutableComponent summary = Component.translatable(
                "command.dwarfs_tyranny.ai.summary",
                dwarf.getType().getDescription(),
                CommandSupport.state(dwarf.isNoAi() ? "stopped" : dwarf.isSleeping() ? "sleeping"
                        : dwarf.getTarget() != null ? "combat" : dwarf.isFleeing() ? "fleeing" : "idle"),
                dwarf.getTarget() == null ? CommandSupport.state("none") : dwarf.getTarget().getDisplayName(),
                CommandSupport.state(dwarf.getNavigation().isDone() ? "done" : "moving"),
                lodName(dwarf));
        // Only guards that have a combat goal get its debug state appended on a new line.
        if (dwarf instanceof DwarfGuardEntity guard && guard.getCombatGoal() != null) {
            summary.append("\n").append(guard.getCombatGoal().debugState());
        }
        return summary;
    }

    public static Component lodName(DwarfIdleMob dwarf) {
        // Maps the secondary AI interval multiplier to a detail level: 1 is full, 4 is reduced,
        // and any other value, such as 2, reads as far.
        return CommandSupport.state(switch (dwarf.secondaryAiIntervalMultiplier()) { case 1 -> "full"; case 4 -> "reduced"; default -> "far"; });
    }

    public static int info(CommandSourceStack source, DwarfIdleMob dwarf) {
        source.sendSuccess(() -> summary(dwarf), false);
        CommandSupport.info(source, "ai.internal", dwarf.getActiveIdleBreak(), dwarf.getSocialRole(),
                dwarf.getReputationGesture(), CommandSupport.state(DwarfColonyAlertManager.isBusy(dwarf)),
                CommandSupport.state(dwarf.isReturningFromColonyAlert()));
        // Guards also get the combat goal report; other dwarves stop after the internal line.
        if (dwarf instanceof DwarfGuardEntity) combat(source, dwarf);
        return 1;
    }

    public static int path(CommandSourceStack source, DwarfIdleMob dwarf) {
        Path path = dwarf.getNavigation().getPath();
        // Without a current path, only the no-path line is sent, and the command still returns 1.
        if (path == null) { CommandSupport.info(source, "ai.no_path"); return 1; }
        CommandSupport.info(source, "ai.path", CommandSupport.state(path.isDone()),
                path.getTarget().toShortString(), String.format(Locale.ROOT, "%.1f", Math.sqrt(dwarf.distanceToSqr(Vec3.atCenterOf(path.getTarget())))),
                path.getNextNodeIndex(), path.getNodeCount(), CommandSupport.state(path.canReach()), CommandSupport.state(dwarf.getNavigation().isStuck()));
        return 1;
    }

    public static int combat(CommandSourceStack source, DwarfIdleMob dwarf) {
        // Non-guards, and guards without a combat goal, return 0 with the failure message.
        if (!(dwarf instanceof DwarfGuardEntity guard) || guard.getCombatGoal() == null) return CommandSupport.fail(source, "ai.guard");
        source.sendSuccess(() -> guard.getCombatGoal().debugComponent(), false);
        return 1;
    }

    public static int reset(CommandSourceStack source, DwarfIdleMob dwarf) {
        // Running goals in both the goal and target selectors are stopped first. After that, the
        // idle break, target, last attacker, aggressive flag and navigation are cleared.
        dwarf.goalSelector.getAvailableGoals().stream().filter(g -> g.isRunning()).forEach(g -> g.stop());
        dwarf.targetSelector.getAvailableGoals().stream().filter(g -> g.isRunning()).forEach(g -> g.stop());
        dwarf.interruptIdleBreak();
        dwarf.setTarget(null);
        dwarf.setLastHurtByMob(null);
        dwarf.setAggressive(false);
        dwarf.getNavigation().stop();
        return 1;
    }
}
