/*
 * Defines the shared additive glow render type: position-colour quads drawn with the lightning
 * shader and blending.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

final class EngravingLightRenderType extends RenderType {
    static final RenderType LIGHT = create(
            "engraving_light", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1_536,
            false, true, CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    private EngravingLightRenderType() {
        super("engraving_light", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1_536,
                false, true, () -> {}, () -> {});
    }
}
