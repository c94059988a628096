/*
 * Renders the remote-controlled drill entity and registers its renderer and model layer on the
 * client bus. Per-frame values (orientation, pitch, roll, spin, antenna and track offsets) come
 * from the client-side visual state as previous/current pairs, interpolated by partialTicks. The
 * pose is built in stages: orientation about the box centre, an optional cling seal, shake and
 * tilt about a raised pivot, cargo item, model parts with animated track frames, and finally a gas
 * fog sized by remaining fuel.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.client.GasClientEffects;
import net.mellanex.dwarfstyranny.client.GrappleClient;
import net.mellanex.dwarfstyranny.client.RCDrillClient;
import net.mellanex.dwarfstyranny.entity.RCDrillEntity;
import net.mellanex.dwarfstyranny.grapple.GrappleAnchor;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public class RCDrillRenderer extends EntityRenderer<RCDrillEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/rc_drill.png");
	/**
	 * Three track frames are cycled by the lerped track offsets; frame 0 reuses the main texture.
	 */
	private static final ResourceLocation[] TRACK_TEXTURES = {TEXTURE, ResourceLocation.parse("dwarfs_tyranny:textures/entities/rc_drill_1.png"), ResourceLocation.parse("dwarfs_tyranny:textures/entities/rc_drill_2.png")};
	private final ModelRCDrill<RCDrillEntity> model;
	private final ItemRenderer itemRenderer;

	public RCDrillRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new ModelRCDrill<>(context.bakeLayer(ModelRCDrill.LAYER_LOCATION));
		this.itemRenderer = context.getItemRenderer();
		shadowRadius = 0.35f;
	}

	@Override
	public ResourceLocation getTextureLocation(RCDrillEntity drill) {
		return TEXTURE;
	}

	@Override
	public void render(RCDrillEntity drill, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
		RCDrillClient.Visual visual = RCDrillClient.visual(drill);
		pose.pushPose();
		// The shadow shows only while the drill rests on an upward-facing surface; on walls or
		// ceilings it is turned off.
		shadowRadius = drill.surface() == Direction.UP ? 0.35f : 0f;
		// The orientation rotates about the bounding box's vertical centre, letting a drill
		// attached to a wall or ceiling turn within its box. The pose then drops half the box
		// width to reach the base.
		pose.translate(0f, drill.getBbHeight() / 2f, 0f);
		pose.mulPose(new Quaternionf(visual.oldRotation).slerp(visual.rotation, partialTicks));
		pose.mulPose(Axis.YP.rotationDegrees(180f));
		pose.translate(0f, -drill.getBbWidth() / 2f, 0f);
		// The seal is drawn under a 1.4 x/z scale at the local origin, and its own push/pop keeps
		// that scale off everything after it.
		if (drill.isClinging()) {
			pose.pushPose();
			pose.scale(1.4f, 1f, 1.4f);
			GrappleClient.seal(buffers.getBuffer(RenderType.lightning()), pose.last().pose(), new GrappleAnchor(BlockPos.ZERO, Direction.UP, Vec3.ZERO), drill.tickCount + partialTicks, 0.8f);
			pose.popPose();
		}
		// Shake, pitch and roll pivot 0.2 blocks above the base: translate up, rotate, translate
		// back.
		pose.translate(0f, 0.2d, 0f);
		// The shake fades as hitAnimationTicks runs down, and max keeps it non-negative. With 5
		// ticks left and partialTicks 0.5, shake is 4.5 and the roll is sin(7.65)*4.5*0.8, about
		// 3.5 degrees.
		float shake = Math.max(0f, drill.hitAnimationTicks - partialTicks);
		if (shake > 0f) pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(shake * 1.7f) * shake * 0.8f));
		pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTicks, visual.oldPitch, visual.pitch)));
		pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTicks, visual.oldRoll, visual.roll)));
		pose.translate(0f, -0.2d, 0f);
		// While drilling, the body bobs on a sine at most 0.003 blocks up or down, fast because
		// time is multiplied by 5.
		if (drill.isDrilling()) pose.translate(0f, Math.sin((drill.tickCount + partialTicks) * 5f) * 0.003d, 0f);
		if (!drill.cargo().isEmpty()) {
			pose.pushPose();
			// Items whose model reports gui3d sit 0.12 above the base height and flat items only
			// 0.015, then each is laid flat by the 90-degree pitch and drawn at 0.4 scale.
			boolean solid3d = itemRenderer.getModel(drill.cargo(), drill.level(), null, drill.getId()).isGui3d();
			pose.translate(0f, 0.34375d + (solid3d ? 0.12d : 0.015d), 0.125d);
			pose.mulPose(Axis.XP.rotationDegrees(90f));
			pose.scale(0.4f, 0.4f, 0.4f);
			itemRenderer.renderStatic(drill.cargo(), ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose, buffers, drill.level(), drill.getId());
			pose.popPose();
		}
		// Flipping X and Y and shifting down 1.5 converts into the usual entity-model space, where
		// model Y points down from a 24-pixel origin.
		pose.scale(-1f, -1f, 1f);
		pose.translate(0f, -1.5d, 0f);
		model.spin(Mth.lerp(partialTicks, visual.oldSpin, visual.spin));
		// The antenna value is interpolated in degrees and converted to radians for the model.
		model.antennaTilt(Mth.lerp(partialTicks, visual.oldAntenna, visual.antenna) * ((float) Math.PI / 180f));
		model.renderChassis(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
		// The lerped offset is floored and wrapped into 0..2; 4.7 gives frame 1, and -1 gives
		// frame 2 thanks to floorMod.
		int leftTrack = Math.floorMod(Mth.floor(Mth.lerp(partialTicks, visual.oldLeftTrack, visual.leftTrack)), 3);
		int rightTrack = Math.floorMod(Mth.floor(Mth.lerp(partialTicks, visual.oldRightTrack, visual.rightTrack)), 3);
		model.renderTrack(true, pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TRACK_TEXTURES[leftTrack])), light, OverlayTexture.NO_OVERLAY);
		model.renderTrack(false, pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TRACK_TEXTURES[rightTrack])), light, OverlayTexture.NO_OVERLAY);
		float fuel = drill.fuelFraction();
		// Fog appears only with fuel left. Its box reaches down from 21.3/16 by 2.6/16 times the
		// fuel fraction, so a full tank spans 18.7/16 to 21.3/16. Its time input is the day time
		// in ticks plus partialTicks.
		if (fuel > 0f) {
			GasClientEffects.fog(buffers.getBuffer(RenderType.entityTranslucent(GasClientEffects.gasTexture())), pose.last(), -0.175f, (21.3f - 2.6f * fuel) / 16f, 6.2f / 16f, 0.175f, 21.3f / 16f, 7.8f / 16f, drill.blockPosition(), drill.level().getGameTime() % 24000L + partialTicks, 1f, light, 0, Direction.DOWN);
		}
		// The pose is popped before super.render so the base renderer works in the untransformed
		// entity pose.
		pose.popPose();
		super.render(drill, entityYaw, partialTicks, pose, buffers, light);
	}

	@SubscribeEvent
	public static void registerRenderer(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(DwarfsTyrannyModEntities.RC_DRILL.get(), RCDrillRenderer::new);
	}

	@SubscribeEvent
	public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(ModelRCDrill.LAYER_LOCATION, ModelRCDrill::createBodyLayer);
	}
}
