package net.mellanex.dwarfstyranny.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The client's part of the jobs: its keys, and its copies of the server's entities. */
class ClientInputTest {
	@Test
	void whileSteeringTheDrillTheCameraRidesItTheSideKeysTurnItAndSneakingHandsControlBack() {
		BlockPos at = TestHost.fresh(111);
		TestHost.run("/tick 1");
		Minecraft minecraft = Minecraft.getInstance();
		TestHost.run("/give dwarfs_tyranny:rc_drill");
		TestHost.run("/give dwarfs_tyranny:gas_tank");
		// The tank on the cursor, right-clicked onto the drill (hotbar slots are menu slots 27 on).
		TestHost.run("slot 28");
		TestHost.run("slot 27 right");
		TestHost.run("useon " + at.getX() + " -1 3");
		RCDrillEntity drill = TestHost.level().getEntitiesOfClass(RCDrillEntity.class, new AABB(at).inflate(8), e -> true).getFirst();
		TestHost.run("interact " + drill.getId());
		TestHost.run("/tick 2");
		assertInstanceOf(RCDrillEntity.class, minecraft.getCameraEntity(), "the client's camera follows the drill");
		float yaw = drill.getYRot();
		hold("left", 10);
		assertNotEquals(yaw, drill.getYRot(), "turned");
		assertEquals(at.getX() + 0.5, TestHost.player().getX(), "the player stays put");
		hold("sneak", 2);
		assertSame(minecraft.player, minecraft.getCameraEntity());
		assertFalse(drill.controlledBy(TestHost.player()));
	}

	@Test
	void aFreshJumpPressAfterThreeTicksInTheAirIsTheWindStepOncePerJump() {
		TestHost.fresh(112);
		ServerPlayer player = TestHost.player();
		TestHost.run("/effect give dwarfs_tyranny:wind_step");
		hold("jump", 1);
		TestHost.run("/tick 2");
		assertTrue(player.getY() > 0, "off the ground");
		hold("jump", 1);
		assertEquals(0.52, player.getDeltaMovement().y, "the air jump");
		hold("jump", 1);
		assertTrue(player.getDeltaMovement().y < 0.52, "no second one");
		TestHost.run("/tick 40");
	}

	@Test
	void theAiOverlayLabelsTheClientsCopiesOfTheDwarvesAroundTheOperator() {
		BlockPos at = TestHost.fresh(113);
		String line = TestHost.run("/summon dwarfs_tyranny:dwarf_villager " + (at.getX() + 0.5) + " 0 " + (at.getZ() + 3.5)).getFirst();
		Entity dwarf = Minecraft.getInstance().level.getEntity(Integer.parseInt(line.split(" id ")[1].split(" ")[0]));
		assertEquals(0, labelGlyphs(dwarf));
		TestHost.run("/dwarf debug ai overlay on");
		assertTrue(TestHost.run("/tick 20").contains("[to client] dwarfs_tyranny:dwarf_debug"));
		assertTrue(labelGlyphs(dwarf) > 0, "a label drawn over the dwarf");
		TestHost.run("/dwarf debug ai overlay off");
	}

	/** Holds the key down over the given ticks, then lets it go. */
	private static void hold(String key, int ticks) {
		TestHost.run("key " + key + " on");
		TestHost.run("/tick " + ticks);
		TestHost.run("key " + key + " off");
	}

	/** Draws the entity once, as a frame of the game does, and counts the glyphs of text drawn with it. */
	private static int labelGlyphs(Entity entity) {
		Map<RenderType, BufferBuilder> buffers = new HashMap<>();
		MultiBufferSource source = type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
		Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(), source, LightTexture.FULL_BRIGHT);
		// Only text puts vertices into the stand-in's buffers: a quad per glyph.
		return buffers.values().stream().mapToInt(b -> b.build() == null ? 0 : b.build().vertexCount() / 4).sum();
	}
}
