/*
 * Draws every kind of mod visual on the client to show each loads and renders: entity and
 * block-entity renderers, the screens for menus the server opens, particles, armour models, loaded
 * resources, and the training mannequin's reaction to a hit. Each test works in its own area and,
 * where it can, reads the client's copies after ticks run, so the server-to-client sync is part of
 * what is checked. Drawing goes either into the client's own buffers or into fresh maps of
 * BufferBuilders whose vertex counts can be read back.
 */
package net.mellanex.dwarfstyranny.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.client.gui.EngravingTableGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.GolemMoleGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.MythrilFurnaceGuiScreen;
import net.mellanex.dwarfstyranny.client.renderer.TrainingMannequinRenderer;
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;
import net.mellanex.dwarfstyranny.petrock.client.PetRockGuiScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import standin.ClientResources;

class ClientRenderTest {
	/**
	 * The namespace that picks out the mod's own registry entries in every loop below.
	 */
	private static final String MOD = "dwarfs_tyranny";

	@Test
	void everyRendererTheStartBuiltDrawsAnEntityOrBlockEntityOfTheClientLevel() {
		BlockPos at = TestHost.fresh(100);
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		MultiBufferSource buffers = minecraft.renderBuffers().bufferSource();
		List<String> missing = new ArrayList<>();
		List<Integer> summoned = new ArrayList<>();
		// One counter spans both loops: entities stand 4 blocks apart along x at z+6, block
		// entities 2 apart at z-6, so none overlap.
		int i = 0;
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
			ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
			if (!id.getNamespace().equals(MOD))
				continue;
			// A type without a renderer is only recorded, so one assertion later lists them all;
			// the entity is still summoned.
			if (!minecraft.getEntityRenderDispatcher().getRenderers().containsKey(type))
				missing.add(id.toString());
			String line = TestHost.run("/summon " + id + " " + (at.getX() + 4 * i++) + " " + (at.getY() + 1) + " " + (at.getZ() + 6)).getFirst();
			// The summon reply carries the new entity's id after " id ".
			summoned.add(Integer.parseInt(line.split(" id ")[1].split(" ")[0]));
		}
		// The client's copies, after three ticks of their own.
		TestHost.run("/tick 3");
		for (int id : summoned)
			minecraft.getEntityRenderDispatcher().render(level.getEntity(id), 0, 0, 0, 0, 0.5F, new PoseStack(), buffers, LightTexture.FULL_BRIGHT);
		assertEquals(List.of(), missing, "mod entity types without a renderer");

		List<String> drawn = new ArrayList<>();
		for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
			ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
			if (!id.getNamespace().equals(MOD))
				continue;
			// The first registered block whose default state this type accepts; orElseThrow fails
			// the test for a type that no block can hold.
			Block block = BuiltInRegistries.BLOCK.stream().filter(b -> type.isValid(b.defaultBlockState())).findFirst().orElseThrow();
			BlockPos pos = at.offset(2 * i++, 1, -6);
			// Placed straight into the client level, so these blocks never exist on the server.
			level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
			BlockEntity blockEntity = level.getBlockEntity(pos);
			assertNotNull(blockEntity, id.toString());
			BlockEntityRenderer<BlockEntity> renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
			// A null renderer means the type draws nothing special; only types with one are
			// recorded.
			if (renderer != null) {
				renderer.render(blockEntity, 0.5F, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
				drawn.add(id.getPath());
			}
		}
		// The sorted list must equal exactly these eight, so giving a block entity a renderer or
		// taking one away means changing this list.
		assertEquals(List.of("ancientchest", "colony_drum", "engraving_display", "infusion_cauldron", "mythril_tank", "pet_rock", "resonant_geode", "separator"),
				drawn.stream().sorted().toList());
	}

	@Test
	void eachMenuTheServerOpensGetsItsScreenOnTheClientBuiltFromItsExtraData() {
		BlockPos at = TestHost.fresh(101);
		// LinkedHashMap keeps insertion order, so the blocks are placed at x+2, x+4 and x+6 in
		// that order.
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		screens.put("engraving_table", EngravingTableGuiScreen.class);
		screens.put("mythril_furnace", MythrilFurnaceGuiScreen.class);
		screens.put("granite_pet_rock", PetRockGuiScreen.class);
		int x = at.getX();
		for (Map.Entry<String, Class<?>> entry : screens.entrySet()) {
			// The x += 2 runs before each use, so the first block stands at x+2.
			String xyz = (x += 2) + " " + at.getY() + " " + (at.getZ() + 2);
			TestHost.run("/setblock " + xyz + " dwarfs_tyranny:" + entry.getKey());
			TestHost.run("useon " + xyz);
			drawOpenScreen(entry.getValue());
		}
		String golem = TestHost.run("/summon dwarfs_tyranny:golem_mole " + at.getX() + " " + at.getY() + " " + (at.getZ() + 2)).get(0);
		// The regex keeps only the digits after " id " in the summon reply, the entity id that
		// interact needs.
		TestHost.run("interact " + golem.replaceAll(".* id (\\d+) .*", "$1"));
		drawOpenScreen(GolemMoleGuiScreen.class);
		TestHost.run("close");
	}

	@Test
	void eachModParticleIsMadeByItsProviderFromItsSprites() {
		BlockPos at = TestHost.fresh(103);
		ParticleEngine engine = Minecraft.getInstance().particleEngine;
		for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
			ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
			if (!id.getNamespace().equals(MOD))
				continue;
			// Every mod particle is cast to SimpleParticleType; a null result means no provider
			// made a particle for that type.
			assertNotNull(engine.createParticle((SimpleParticleType) type, at.getX() + 0.5, at.getY() + 3, at.getZ() + 0.5, 0, 0.05, 0), id.toString());
		}
	}

	@Test
	void eachArmourPieceWornGetsItsSetsModelShowingOnlyItsSlotsParts() {
		TestHost.fresh(104);
		int pieces = 0;
		for (Item item : BuiltInRegistries.ITEM) {
			if (!(item instanceof ArmorItem armour) || !BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(MOD))
				continue;
			ItemStack stack = new ItemStack(item);
			// The original model passed in is null, so a non-null result must come from the item's
			// own client extension.
			HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(Minecraft.getInstance().player, stack, armour.getEquipmentSlot(), null);
			assertNotNull(model, item.toString());
			// A helmet must show only the head and a chestplate only the body; leggings and boots
			// show neither.
			assertEquals(armour.getEquipmentSlot() == EquipmentSlot.HEAD, model.head.visible, item.toString());
			assertEquals(armour.getEquipmentSlot() == EquipmentSlot.CHEST, model.body.visible, item.toString());
			pieces++;
		}
		// The count catches armour items added or removed without this test knowing.
		assertEquals(16, pieces);
	}

	@Test
	void theResourcesHoldEachBlockStateModelTextureAndSoundThatTheClientLoads() {
		BlockPos at = TestHost.fresh(105);
		// The pet rock's screen names the images of its buttons only as it opens.
		String xyz = at.getX() + " " + at.getY() + " " + (at.getZ() + 2);
		TestHost.run("/setblock " + xyz + " dwarfs_tyranny:granite_pet_rock");
		TestHost.run("useon " + xyz);
		// The screen must actually open, so its button images are requested before the missing
		// list is read.
		assertInstanceOf(PetRockGuiScreen.class, Minecraft.getInstance().screen);
		TestHost.run("close");
		// An empty list of missing resources is the pass condition.
		assertEquals(List.of(), ClientResources.missing());
	}

	@Test
	void aMannequinThePlayerHitsIsDrawnLeaningAwayWithItsDamageAboveItUntilTheNumberExpires() {
		BlockPos at = TestHost.fresh(106);
		String line = TestHost.run("/summon dwarfs_tyranny:training_mannequin " + (at.getX() + 0.5) + " " + at.getY() + " " + (at.getZ() + 2.5)).getFirst();
		int id = Integer.parseInt(line.split(" id ")[1].split(" ")[0]);
		// Turned to face the player, who stands on its north side: the hit pushes it straight back.
		TestHost.level().getEntity(id).setYRot(180.0F);
		// One tick lets the client's copy take the new rotation before the hit.
		TestHost.run("/tick 1");
		TestHost.run("attack " + id);
		// The client's copy is the one the renderer reads its hit state from.
		TrainingMannequinEntity mannequin = (TrainingMannequinEntity) Minecraft.getInstance().level.getEntity(id);
		TrainingMannequinRenderer renderer = (TrainingMannequinRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(mannequin);
		ModelPart body = renderer.getModel().mannequin;
		// The font draws its glyphs, four vertices each, into the text buffer.
		RenderType text = RenderType.text(ResourceLocation.withDefaultNamespace("default"));
		Map<RenderType, BufferBuilder> drawn = draw(mannequin);
		// The body leans back by more than 0.3 radians, and with the hit coming straight from the
		// front it does not roll sideways.
		assertTrue(body.xRot < -0.3F, "leans back, away from the player: " + body.xRot);
		assertEquals(0.0F, body.zRot, 1e-4F);
		// The damage text is drawn as glyphs of four vertices each, so 12 vertices for three
		// glyphs.
		assertEquals(4 * 3, drawn.get(text).build().vertexCount(), "\"1.0\": three glyphs");
		// The mannequin keeps a number for 24 ticks; by then it stands upright again.
		TestHost.run("/tick 24");
		drawn = draw(mannequin);
		assertEquals(0.0F, body.xRot, 1e-4F);
		// After expiry no text buffer is requested at all, not merely an empty one.
		assertFalse(drawn.containsKey(text));
	}

	/**
	 * A fresh map on each call, so the result holds only what this one draw produced.
	 */
	private static Map<RenderType, BufferBuilder> draw(Entity entity) {
		Map<RenderType, BufferBuilder> drawn = new HashMap<>();
		Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(),
				type -> drawn.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format())), LightTexture.FULL_BRIGHT);
		return drawn;
	}

	private static void drawOpenScreen(Class<?> type) {
		Screen screen = Minecraft.getInstance().screen;
		assertInstanceOf(type, screen);
		// The screen's menu must be the very object the player has open, showing the screen was
		// built for the menu the server opened.
		assertSame(Minecraft.getInstance().player.containerMenu, ((AbstractContainerScreen<?>) screen).getMenu());
		// Drawn once with the mouse at the screen's centre and partial tick 0.5; any error in
		// drawing fails the test.
		screen.render(new GuiGraphics(screen.width, screen.height), screen.width / 2, screen.height / 2, 0.5F);
	}
}
