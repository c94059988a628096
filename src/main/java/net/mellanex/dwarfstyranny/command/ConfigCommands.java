/*
 * Builds the operator-only "config" command branch, which reads and changes a fixed set of boolean
 * server options by short key. A static table maps each key to its config value. "list" prints
 * every key, "get" prints one key, "set" writes a new value, "reset" restores one default and
 * "resetall" restores every default. Each write is followed by saving the config spec. A key
 * missing from the table fails with a command error before anything is written.
 */
package net.mellanex.dwarfstyranny.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;

final class ConfigCommands {
    /**
     * Map.of builds an immutable map with no defined iteration order, and a duplicate key here
     * would throw when the class initialises.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> OPTIONS = Map.of(
            "patrols", DwarfsTyrannyServerConfig.ENABLE_WANDERING_PATROLS,
            "gem_requests", DwarfsTyrannyServerConfig.ENABLE_GEM_REQUESTS,
            "skeleton_patrols", DwarfsTyrannyServerConfig.ENABLE_SKELETON_PATROLS,
            "idle_animations", DwarfsTyrannyServerConfig.ENABLE_IDLE_ANIMATIONS,
            "dwarf_interactions", DwarfsTyrannyServerConfig.ENABLE_DWARF_INTERACTIONS,
            "drum_alerts", DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS,
            "ai_lod", DwarfsTyrannyServerConfig.ENABLE_AI_LOD,
            "social_animations", DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS
    );

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The permission check sits on the branch root, so every child command needs level 2.
        var root = Commands.literal("config").requires(s -> s.hasPermission(2));
        root.then(Commands.literal("list").executes(c -> {
            // Keys are sorted because Map.of gives no stable order. The command returns 1 however
            // many options are printed.
            OPTIONS.keySet().stream().sorted().forEach(key -> show(c.getSource(), key));
            return 1;
        }));
        // Each pass builds a fresh "option" argument node, because each of the three literals
        // needs its own child node.
        for (String operation : new String[]{"get", "set", "reset"}) {
            // The suggestions offer only table keys, but word() accepts any word, so an unknown
            // key reaches value() and fails there.
            var option = Commands.argument("option", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.suggest(OPTIONS.keySet(), b));
            if (operation.equals("set")) {
                option.then(Commands.argument("value", BoolArgumentType.bool()).executes(c -> {
                    String key = StringArgumentType.getString(c, "option");
                    // value(key) runs before set, so an unknown key throws before any write or
                    // save happens.
                    value(key).set(BoolArgumentType.getBool(c, "value"));
                    DwarfsTyrannyServerConfig.SPEC.save();
                    return show(c.getSource(), key);
                }));
            } else {
                option.executes(c -> {
                    String key = StringArgumentType.getString(c, "option");
                    ModConfigSpec.BooleanValue value = value(key);
                    // "get" shares this executor and only reads. The loop variable is effectively
                    // final per pass, so each lambda keeps its own operation.
                    if (operation.equals("reset")) {
                        value.set(value.getDefault());
                        DwarfsTyrannyServerConfig.SPEC.save();
                    }
                    return show(c.getSource(), key);
                });
            }
            root.then(Commands.literal(operation).then(option));
        }
        return root.then(Commands.literal("resetall").executes(c -> {
            // Every option is reset first, and the spec is saved once afterwards.
            OPTIONS.values().forEach(v -> v.set(v.getDefault()));
            DwarfsTyrannyServerConfig.SPEC.save();
            return CommandSupport.success(c.getSource());
        }));
    }

    /**
     * Lookup shared by the get, set and reset paths. It turns a missing key into the
     * "config.unknown" command error.
     */
    private static ModConfigSpec.BooleanValue value(String key) throws CommandSyntaxException {
        var value = OPTIONS.get(key);
        if (value == null) throw CommandSupport.error("config.unknown");
        return value;
    }

    private static int show(CommandSourceStack source, String key) {
        // There is no null check here, because callers pass only keys already checked by value()
        // or taken from OPTIONS.keySet().
        CommandSupport.info(source, "config.value", key, CommandSupport.state(OPTIONS.get(key).get()));
        return 1;
    }
}
