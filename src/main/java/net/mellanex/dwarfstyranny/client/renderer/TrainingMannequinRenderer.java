/*
 * Draws the mannequin model through MobRenderer, then, for each entry in the entity's
 * damageNumbers, a billboarded label above its head. The label shows the damage to one decimal
 * place and climbs with the time since the number's startTick. The list itself is kept by the
 * entity.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.mellanex.dwarfstyranny.client.model.ModelTrainingMannequin;
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;

/**
 * Draws the training mannequin leaning away from its last hit (ModelTrainingMannequin), and above
 * it each damage number the mannequin still keeps, rising as it ages.
 */
public class TrainingMannequinRenderer extends MobRenderer<TrainingMannequinEntity, ModelTrainingMannequin> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/training_mannequin.png");
	/**
	 * Blocks a number rises per tick: half a block over the 24 ticks the mannequin keeps it.
	 */
	private static final float RISE_PER_TICK = 0.5F / 24.0F;

	public TrainingMannequinRenderer(EntityRendererProvider.Context context) {
		// A shadow radius of 0.3 blocks.
		super(context, new ModelTrainingMannequin(context.bakeLayer(ModelTrainingMannequin.LAYER_LOCATION)), 0.3F);
	}

	@Override
	public void render(TrainingMannequinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The model is drawn first; each number then gets its own pushed pose on top of the entity
		// pose set up by the dispatcher.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		Minecraft minecraft = Minecraft.getInstance();
		Font font = minecraft.font;
		for (TrainingMannequinEntity.DamageNumber number : entity.damageNumbers) {
			// The age is in ticks with a fraction; a number started at tick 100, drawn at
			// tickCount 112 with partialTicks 0.5, is 12.5 ticks old and sits 12.5 * 0.5 / 24 ≈
			// 0.26 blocks higher.
			float age = entity.tickCount + partialTicks - number.startTick();
			// Locale.ROOT keeps the dot as the decimal sign in every locale, so a damage of 4
			// shows as 4.0.
			String text = String.format(Locale.ROOT, "%.1f", number.damage());
			poseStack.pushPose();
			// The label starts 0.25 blocks above the top of the hit box and climbs from there.
			poseStack.translate(0.0F, entity.getBbHeight() + 0.25F + age * RISE_PER_TICK, 0.0F);
			// Turning to the camera's orientation keeps the text facing the viewer from any angle.
			poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
			// The negative Y flips font space, where Y points down, so the number reads upright.
			poseStack.scale(0.025F, -0.025F, 0.025F);
			// Shifting by half the text width centres it; the colour is opaque light red, with no
			// shadow, no background and full brightness, so it reads in the dark.
			font.drawInBatch(text, -font.width(text) / 2.0F, 0.0F, 0xFFFF5555, false, poseStack.last().pose(), buffer,
					Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
			poseStack.popPose();
		}
	}

	@Override
	public ResourceLocation getTextureLocation(TrainingMannequinEntity entity) {
		return TEXTURE;
	}
}
