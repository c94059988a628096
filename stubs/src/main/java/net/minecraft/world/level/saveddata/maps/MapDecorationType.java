// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

public record MapDecorationType(ResourceLocation assetId, boolean showOnItemFrame, int mapColor, boolean explorationMapElement, boolean trackCount) {
}
