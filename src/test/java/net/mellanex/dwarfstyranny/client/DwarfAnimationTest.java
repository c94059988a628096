package net.mellanex.dwarfstyranny.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import com.mojang.blaze3d.vertex.PoseStack;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfGuardEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class DwarfAnimationTest {
	@Test
	void theControllerPlaysSpawnWhileTheGuardRisesThenIdleWithTheAttackOnTop() {
		BlockPos at = TestHost.fresh(102);
		Minecraft minecraft = Minecraft.getInstance();
		SkeletonDwarfGuardEntity guard = DwarfsTyrannyModEntities.SKELETON_DWARF_GUARD.get().create(minecraft.level);
		guard.moveTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 3.5, 0, 0);
		minecraft.level.addFreshEntity(guard);
		try {
			// Rising (ticks 0 to 20): Spawn alone poses the body, nothing of Idle. At age 10, 0.5 s into it.
			ModelPart body = render(guard, 10);
			assertPose(body, VillagerDwarfAnimation.Spawn, 500);
			// The clip lasts as long as the guard spawns: from tick 21 on, Idle alone, here 4 ticks in.
			body = render(guard, 15);
			assertPose(body, VillagerDwarfAnimation.Idle, 200);
			// The server's attack event at age 25: Attack is laid over Idle for its 10 ticks.
			guard.handleEntityEvent((byte) 80);
			body = render(guard, 3);
			assertPose(body, VillagerDwarfAnimation.Idle, 350, VillagerDwarfAnimation.Attack, 150);
			render(guard, 7);
			assertFalse(guard.attackAnimationState.isStarted());
		} finally {
			guard.discard();
		}
	}

	/** Ticks the client's guard, draws it once and hands back its model's body as drawn. */
	private static ModelPart render(SkeletonDwarfGuardEntity guard, int ticks) {
		for (int i = 0; i < ticks; i++)
			guard.tick();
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
