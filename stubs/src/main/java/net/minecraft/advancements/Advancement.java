// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, Optional<Component> name, Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {
}
