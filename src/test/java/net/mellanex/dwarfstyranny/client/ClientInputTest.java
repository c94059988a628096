/*
 * Checks that the AI debug overlay, switched on by the /dwarf debug command, reaches the client
 * and draws a label over the client's copy of a dwarf. The label is measured by drawing the dwarf
 * once into private buffers and counting text glyphs, before and after the overlay is on.
 */
package net.mellanex.dwarfstyranny.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** The client's part of the jobs: its copies of the server's entities. */
class ClientInputTest {
	@Test
	void theAiOverlayLabelsTheClientsCopiesOfTheDwarvesAroundTheOperator() {
		BlockPos at = TestHost.fresh(113);
		String line = TestHost.run("/summon dwarfs_tyranny:dwarf_villager " + (at.getX() + 0.5) + " 0 " + (at.getZ() + 3.5)).getFirst();
		// The summon reply carries the entity id after " id ", and the client level is asked for
		// the entity with that same id.
		Entity dwarf = Minecraft.getInstance().level.getEntity(Integer.parseInt(line.split(" id ")[1].split(" ")[0]));
		// Before the overlay is on, no text is drawn with the dwarf.
		assertEquals(0, labelGlyphs(dwarf));
		TestHost.run("/dwarf debug ai overlay on");
		// Within 20 ticks the server must send the dwarf_debug payload to the client, which the
		// label then depends on.
		assertTrue(TestHost.run("/tick 20").contains("[to client] dwarfs_tyranny:dwarf_debug"));
		assertTrue(labelGlyphs(dwarf) > 0, "a label drawn over the dwarf");
		// Switched off again so the overlay does not carry into other tests of the shared client.
		TestHost.run("/dwarf debug ai overlay off");
	}

	/** Draws the entity once, as a frame of the game does, and counts the glyphs of text drawn with it. */
	private static int labelGlyphs(Entity entity) {
		Map<RenderType, BufferBuilder> buffers = new HashMap<>();
		// Each render type gets its own builder on first request, so everything drawn lands in the
		// map keyed by type and can be counted afterwards.
		MultiBufferSource source = type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
		Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(), source, LightTexture.FULL_BRIGHT);
		// Only text puts vertices into the stand-in's buffers: a quad per glyph.
		return buffers.values().stream().mapToInt(b -> b.build() == null ? 0 : b.build().vertexCount() / 4).sum();
	}
}
