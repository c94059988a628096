/*
 * Defines a render type for untextured quads carrying only position and colour, drawn with the
 * lightning shader and lightning blending, depth-tested with colour writes only and no face
 * culling, so overlapping glow shapes blend instead of hiding one another.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

final class MythrilLightRenderType extends RenderType {
	static final RenderType LIGHT = create("mythril_resonance_light", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 1536, false, true,
			CompositeState.builder()
					.setShaderState(RENDERTYPE_LIGHTNING_SHADER)
					.setTransparencyState(LIGHTNING_TRANSPARENCY)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setWriteMaskState(COLOR_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/**
	 * Subclassing RenderType is what grants access to its protected create method and state
	 * constants; this constructor is never called inside the class, so no instance exists.
	 */
	private MythrilLightRenderType() {
		super("mythril_resonance_light", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false,
				true, () -> {
				}, () -> {
				});
	}
}
