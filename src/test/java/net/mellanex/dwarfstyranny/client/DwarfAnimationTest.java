package net.mellanex.dwarfstyranny.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import com.mojang.blaze3d.vertex.PoseStack;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfGuardEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class DwarfAnimationTest {
	@Test
	void theControllerPlaysSpawnWhileTheGuardRisesThenIdleWithTheAttackOnTop() {
		BlockPos at = TestHost.fresh(102);
		int id = summon("skeleton_dwarf_guard", at);
		// Standing still, so that nothing but the clips poses it (no walk, no head turned toward the player).
		Mob server = (Mob) TestHost.level().getEntity(id);
		server.setNoAi(true);
		SkeletonDwarfGuardEntity guard = (SkeletonDwarfGuardEntity) Minecraft.getInstance().level.getEntity(id);
		// Rising (its client's ticks 0 to 20): Spawn alone poses the body, nothing of Idle. At age 10, 0.5 s into it.
		ModelPart body = render(guard, 10);
		assertPose(body, VillagerDwarfAnimation.Spawn, 500);
		// The clip lasts as long as the guard spawns: from tick 21 on, Idle alone, here 4 ticks in.
		body = render(guard, 15);
		assertPose(body, VillagerDwarfAnimation.Idle, 200);
		// The server guard's swing at age 25 reaches the client as its attack event: Attack is laid over Idle for its 10 ticks.
		server.swing(InteractionHand.MAIN_HAND);
		body = render(guard, 3);
		assertPose(body, VillagerDwarfAnimation.Idle, 350, VillagerDwarfAnimation.Attack, 150);
		render(guard, 7);
		assertFalse(guard.attackAnimationState.isStarted());
	}

	@Test
	void aDwarfsIdleBreakSetOnTheServerPlaysOnItsClientCopyForItsSixtyTicks() {
		BlockPos at = TestHost.fresh(110);
		int id = summon("dwarf_villager", at);
		TestHost.run("/tick 20");
		DwarfIdleMob dwarf = (DwarfIdleMob) Minecraft.getInstance().level.getEntity(id);
		// A strolling dwarf may set off again before it has stopped, and the request lapses: look and ask again, as a player would.
		for (int tries = 0; tries < 5 && dwarf.getActiveIdleBreak() == 0; tries++) {
			TestHost.run("look " + id);
			TestHost.run("/dwarf debug idle 2");
			TestHost.run("/tick 5");
		}
		assertEquals(2, dwarf.getActiveIdleBreak());
		assertTrue(dwarf.getIdleBreakAnimationState(2).isStarted());
		TestHost.run("/tick 60");
		assertFalse(dwarf.getIdleBreakAnimationState(2).isStarted(), "over after 60 ticks");
	}

	/** Summons the dwarf 3 blocks in front of the player's corner and hands back its id. */
	private static int summon(String type, BlockPos at) {
		String line = TestHost.run("/summon dwarfs_tyranny:" + type + " " + (at.getX() + 0.5) + " " + at.getY() + " " + (at.getZ() + 3.5)).getFirst();
		return Integer.parseInt(line.split(" id ")[1].split(" ")[0]);
	}

	/** Runs the given ticks (the client's guard ticks with the server), draws the guard once and hands back its model's body as drawn. */
	private static ModelPart render(SkeletonDwarfGuardEntity guard, int ticks) {
		TestHost.run("/tick " + ticks);
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		dispatcher.render(guard, 0, 0, 0, 0, 0, new PoseStack(), Minecraft.getInstance().renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
		return ((ModelSkeletonGuardDwarf<?>) ((LivingEntityRenderer<?, ?>) dispatcher.getRenderer(guard)).getModel()).Dwarf;
	}

	/** The drawn body against a fresh one posed by the given clips, each at its time in milliseconds. */
	private static void assertPose(ModelPart body, Object... clipsAndTimes) {
		ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ModelSkeletonGuardDwarf.LAYER_LOCATION);
		HierarchicalModel<Entity> reference = new HierarchicalModel<>() {
			@Override
			public ModelPart root() {
				return root;
			}

			@Override
			public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			}
		};
		for (int i = 0; i < clipsAndTimes.length; i += 2)
			KeyframeAnimations.animate(reference, (AnimationDefinition) clipsAndTimes[i], (Integer) clipsAndTimes[i + 1], 1, new Vector3f());
		List<ModelPart> want = root.getChild("Dwarf").getAllParts().toList();
		List<ModelPart> got = body.getAllParts().toList();
		for (int i = 0; i < want.size(); i++) {
			ModelPart w = want.get(i), g = got.get(i);
			float[] wanted = {w.x, w.y, w.z, w.xRot, w.yRot, w.zRot}, drawn = {g.x, g.y, g.z, g.xRot, g.yRot, g.zRot};
			for (int k = 0; k < wanted.length; k++)
				assertEquals(wanted[k], drawn[k], 1e-4F, "part " + i + " value " + k);
		}
	}
}
